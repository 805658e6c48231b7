/*
 * Binds the three views of the mail file search screen into the activity's package-visible fields,
 * and unbind clears them again. findRequiredView reports the quoted field name when an id is
 * absent from the layout, and castView checks the view's type, so bind has to run after the layout
 * is set.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;
import com.lannoro.view.recyclerview.CustomRecyclerView;

public class SearchMailFileActivtiy$$ViewBinder<T extends com.lannoro.sigma.mail.activity.SearchMailFileActivtiy> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_mail_edittext, "field 'editview'");
    target.editview = (EditText) finder.castView(view, R.id.search_mail_edittext, "field 'editview'");
    view = finder.findRequiredView(source, R.id.close_tv, "field 'close_tv'");
    target.close_tv = (TextView) finder.castView(view, R.id.close_tv, "field 'close_tv'");
    view = finder.findRequiredView(source, R.id.search_mail_list, "field 'recycleview'");
    target.recycleview = (CustomRecyclerView) finder.castView(view, R.id.search_mail_list, "field 'recycleview'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the references lets the activity release its views; the fields stay null until bind
    // runs again.
    target.editview = null;
    target.close_tv = null;
    target.recycleview = null;
  }
}
