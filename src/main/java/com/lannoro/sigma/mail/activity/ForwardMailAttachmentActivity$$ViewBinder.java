/*
 * Finds the recycler view and the remove bar by id in the given source and stores them on
 * ForwardMailAttachmentActivity's fields. unbind sets both back to null.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;
import com.lannoro.view.recyclerview.CustomRecyclerView;

public class ForwardMailAttachmentActivity$$ViewBinder<T extends ForwardMailAttachmentActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife's findRequiredView needs both ids to be present in the source layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mail_file_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.mail_file_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.remove_file, "field 'removeFile'");
    target.removeFile = finder.castView(view, R.id.remove_file, "field 'removeFile'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.removeFile = null;
  }
}
