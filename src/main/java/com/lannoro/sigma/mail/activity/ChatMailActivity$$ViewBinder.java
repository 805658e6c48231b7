/*
 * Connects ChatMailActivity's message list and app bar to their fields by resource id. The finder
 * fails if either view is missing or has the wrong type. unbind sets both fields back to null.
 */
package com.lannoro.sigma.mail.activity;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class ChatMailActivity$$ViewBinder<T extends ChatMailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mail_contact_list, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.mail_contact_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.bar, "field 'bar'");
    target.bar = (AppBarLayout) finder.castView(view, R.id.bar, "field 'bar'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.bar = null;
  }
}
