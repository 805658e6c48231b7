/*
 * Looks up each of the seven widgets the delay-mail screen needs in the given source and stores it
 * in the matching field of the target activity, casting each one to its declared type. unbind
 * nulls the same seven fields. bind must run before the activity touches any of these fields, and
 * unbind drops the references so the views can be released along with the screen.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;
import com.lannoro.view.recyclerview.CustomRecyclerView;

public class MailDelayActivity$$ViewBinder<T extends MailDelayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is missing from the
    // source, so every one of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.line, "field 'line'");
    // This target field is a plain View, so no castView step is needed.
    target.line = (android.view.View) view;
    view = finder.findRequiredView(source, R.id.mail_collect_view, "field 'mRecyclerView'");
    target.mRecyclerView = (CustomRecyclerView) finder.castView(view, R.id.mail_collect_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.search_layout, "field 'searchLayout'");
    target.searchLayout = (LinearLayout) finder.castView(view, R.id.search_layout, "field 'searchLayout'");
    view = finder.findRequiredView(source, R.id.cancel_delay, "field 'cancelDelay'");
    target.cancelDelay = (TextView) finder.castView(view, R.id.cancel_delay, "field 'cancelDelay'");
    view = finder.findRequiredView(source, R.id.select_all, "field 'selectAll'");
    target.selectAll = (TextView) finder.castView(view, R.id.select_all, "field 'selectAll'");
    view = finder.findRequiredView(source, R.id.edit_mail_layout, "field 'editMailLayout'");
    target.editMailLayout = (RelativeLayout) finder.castView(view, R.id.edit_mail_layout, "field 'editMailLayout'");
    view = finder.findRequiredView(source, R.id.current_no_delay, "field 'currentNoDelay'");
    target.currentNoDelay = (LinearLayout) finder.castView(view, R.id.current_no_delay, "field 'currentNoDelay'");
  }

  /**
   * Clears exactly the fields that bind set; the target must not use these views again until bind
   * runs.
   */
  @Override public void unbind(T target) {
    target.line = null;
    target.mRecyclerView = null;
    target.searchLayout = null;
    target.cancelDelay = null;
    target.selectAll = null;
    target.editMailLayout = null;
    target.currentNoDelay = null;
  }
}
