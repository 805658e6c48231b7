/*
 * Wires the activity's mRecyclerView field to the mail_contact_list view when bound, where
 * findRequiredView fails if that view is missing, and sets the field back to null on unbind so it
 * no longer holds the view.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;
import com.lannoro.view.recyclerview.CustomRecyclerView;

public class MailSendReceiverActivity$$ViewBinder<T extends MailSendReceiverActivity>
    implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mRecyclerView = (CustomRecyclerView) finder.castView((View)finder.findRequiredView(source, R.id.mail_contact_list, "field 'mRecyclerView'"), R.id.mail_contact_list, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
