/*
 * Binds the activity's recent_contact_list view into its mRecyclerView field, and clears that
 * field again on unbind.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class MailContactPersionActivtiy$$ViewBinder<T extends com.lannoro.sigma.mail.activity.MailContactPersionActivtiy> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // findRequiredView fails with the quoted field description when the layout has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.recent_contact_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recent_contact_list, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {

    target.mRecyclerView = null;
  }
}
