/*
 * Binds eight views of the contacts screen into the activity's fields by id, casting each to its
 * field type; unbind sets the same eight fields back to null. findRequiredView fails, naming the
 * field, when the layout lacks an id.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class MailContactsActivity$$ViewBinder<T extends com.lannoro.sigma.mail.activity.MailContactsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.line, "field 'line'");
    // line is a plain View, so no cast is needed.
    target.line = view;
    view = finder.findRequiredView(source, R.id.mail_contact_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.mail_contact_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.search_layout, "field 'searchLayout'");
    target.searchLayout = finder.castView(view, R.id.search_layout, "field 'searchLayout'");
    view = finder.findRequiredView(source, R.id.add_new_firend, "field 'addNewFirend'");
    target.addNewFirend = finder.castView(view, R.id.add_new_firend, "field 'addNewFirend'");
    view = finder.findRequiredView(source, R.id.sidrbar, "field 'sideBar'");
    target.sideBar = finder.castView(view, R.id.sidrbar, "field 'sideBar'");
    view = finder.findRequiredView(source, R.id.dialog_toast, "field 'dialogToast'");
    target.dialogToast = finder.castView(view, R.id.dialog_toast, "field 'dialogToast'");
    view = finder.findRequiredView(source, R.id.show_guide, "field 'showGuide'");
    target.showGuide = finder.castView(view, R.id.show_guide, "field 'showGuide'");
    view = finder.findRequiredView(source, R.id.get_it, "field 'getIt'");
    target.getIt = finder.castView(view, R.id.get_it, "field 'getIt'");
  }

  /**
   * Clears every field that bind set, so the activity stops holding views after unbind.
   */
  @Override public void unbind(T target) {

    target.line = null;
    target.mRecyclerView = null;
    target.searchLayout = null;
    target.addNewFirend = null;
    target.sideBar = null;
    target.dialogToast = null;
    target.showGuide = null;
    target.getIt = null;
  }
}
