/*
 * Connects the four view fields of MailDetailActivity to the views in its layout, and clears those
 * fields again. bind looks up each id in the source view. It casts the view it finds to the
 * field's type and assigns it. The quoted field name is the description used if an id is missing.
 * unbind sets the same four fields back to null.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class MailDetailActivity$$ViewBinder<T extends MailDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.edit_mail_layout, "field 'editMailLayout'");
    target.editMailLayout = finder.castView(view, R.id.edit_mail_layout, "field 'editMailLayout'");
    view = finder.findRequiredView(source, R.id.mail_reply, "field 'mailReply'");
    target.mailReply = finder.castView(view, R.id.mail_reply, "field 'mailReply'");
    view = finder.findRequiredView(source, R.id.mail_fordard, "field 'mailFordard'");
    target.mailFordard = finder.castView(view, R.id.mail_fordard, "field 'mailFordard'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.editMailLayout = null;
    target.mailReply = null;
    target.mailFordard = null;
  }
}
