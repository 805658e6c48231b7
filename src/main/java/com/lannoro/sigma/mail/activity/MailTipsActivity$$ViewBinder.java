/*
 * Attaches the view with id rebind in the source to the target activity's rebind field through
 * ButterKnife, and clears that field again on unbind.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class MailTipsActivity$$ViewBinder<T extends MailTipsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with the quoted field description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.rebind, "field 'rebind'");
    target.rebind = finder.castView(view, R.id.rebind, "field 'rebind'");
  }

  @Override public void unbind(T target) {
    target.rebind = null;
  }
}
