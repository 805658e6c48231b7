/*
 * Fills the view fields of a MailFragment from its inflated layout, and clears them again later.
 * bind looks up each of ten ids in source through the ButterKnife Finder, casts the view to the
 * field's declared type where needed, and stores it on the target. unbind sets the same ten fields
 * back to null.
 */
package com.lannoro.sigma.mail.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class MailFragment$$ViewBinder<T extends com.lannoro.sigma.mail.fragment.MailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each pair of lines first finds a required view by id
    // and then assigns it. The quoted field name is the description the Finder reports if that
    // view cannot be found or cast.
    View view;
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.refresh_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.layout_mail_message, "field 'mailMessageLayout'");
    // There is no cast here because mailMessageLayout is declared as a plain View; the same holds
    // for operationLayout below.
    target.mailMessageLayout = view;
    view = finder.findRequiredView(source, R.id.image_error, "field 'errorImageView'");
    target.errorImageView = finder.castView(view, R.id.image_error, "field 'errorImageView'");
    view = finder.findRequiredView(source, R.id.text_error, "field 'errorTextView'");
    target.errorTextView = finder.castView(view, R.id.text_error, "field 'errorTextView'");
    view = finder.findRequiredView(source, R.id.text_mailtips, "field 'mailtipTextView'");
    target.mailtipTextView = finder.castView(view, R.id.text_mailtips, "field 'mailtipTextView'");
    view = finder.findRequiredView(source, R.id.layout_operation, "field 'operationLayout'");
    target.operationLayout = view;
    view = finder.findRequiredView(source, R.id.text_select_all, "field 'selectAllTextView'");
    target.selectAllTextView = finder.castView(view, R.id.text_select_all, "field 'selectAllTextView'");
    view = finder.findRequiredView(source, R.id.text_mail_read, "field 'readMailTextView'");
    target.readMailTextView = finder.castView(view, R.id.text_mail_read, "field 'readMailTextView'");
    view = finder.findRequiredView(source, R.id.text_delete_mail, "field 'deleteMailTextView'");
    target.deleteMailTextView = finder.castView(view, R.id.text_delete_mail, "field 'deleteMailTextView'");
  }

  /**
   * After this the fragment holds no references into the old view hierarchy, and every listed
   * field stays null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mailMessageLayout = null;
    target.errorImageView = null;
    target.errorTextView = null;
    target.mailtipTextView = null;
    target.operationLayout = null;
    target.selectAllTextView = null;
    target.readMailTextView = null;
    target.deleteMailTextView = null;
  }
}
