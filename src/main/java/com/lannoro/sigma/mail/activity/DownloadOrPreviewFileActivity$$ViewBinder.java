/*
 * Fills the six view fields of DownloadOrPreviewFileActivity from its layout and clears them
 * again. bind looks up each view by id in the given source, casts it to the field's type and
 * stores it on the target. unbind sets the same six fields back to null. The activity's onClick
 * and event handler read these fields, so bind has to run before either is called.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class DownloadOrPreviewFileActivity$$ViewBinder<T extends DownloadOrPreviewFileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife's findRequiredView needs each of the six ids to be present in the source layout;
   * the quoted field name travels with each id into the lookup and the cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.file_name, "field 'fileName'");
    target.fileName = finder.castView(view, R.id.file_name, "field 'fileName'");
    view = finder.findRequiredView(source, R.id.file_download, "field 'fileDownload'");
    target.fileDownload = finder.castView(view, R.id.file_download, "field 'fileDownload'");
    view = finder.findRequiredView(source, R.id.file_share, "field 'fileShare'");
    target.fileShare = finder.castView(view, R.id.file_share, "field 'fileShare'");
    view = finder.findRequiredView(source, R.id.file_type_iv, "field 'file_type_iv'");
    target.file_type_iv = finder.castView(view, R.id.file_type_iv, "field 'file_type_iv'");
    view = finder.findRequiredView(source, R.id.file_progressbar, "field 'file_progressbar'");
    target.file_progressbar = finder.castView(view, R.id.file_progressbar, "field 'file_progressbar'");
    view = finder.findRequiredView(source, R.id.file_progress, "field 'file_progress'");
    target.file_progress = finder.castView(view, R.id.file_progress, "field 'file_progress'");
  }

  /**
   * Nulls every field that bind set, so the target holds no views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.fileName = null;
    target.fileDownload = null;
    target.fileShare = null;
    target.file_type_iv = null;
    target.file_progressbar = null;
    target.file_progress = null;
  }
}
