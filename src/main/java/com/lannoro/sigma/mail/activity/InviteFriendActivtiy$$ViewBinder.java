/*
 * Binds the view with id invite_contact_list to target.mRecyclerView, failing through
 * findRequiredView when the layout lacks it, and unbind clears that reference.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;
import com.lannoro.view.recyclerview.CustomRecyclerView;

public class InviteFriendActivtiy$$ViewBinder<T extends com.lannoro.sigma.mail.activity.InviteFriendActivtiy> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.invite_contact_list, "field 'mRecyclerView'");
    target.mRecyclerView = (CustomRecyclerView) finder.castView(view, R.id.invite_contact_list, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
