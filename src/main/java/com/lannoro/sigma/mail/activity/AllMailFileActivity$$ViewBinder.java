/*
 * Wires the attachment list screen's views into its fields. The divider, the list and the empty
 * placeholder are looked up by id and cast to their field types. A tap on the search row calls
 * onClickSearch through a DebouncingOnClickListener, which drops repeat taps that arrive in quick
 * succession. unbind clears the three view fields but leaves the click listener on the search
 * view.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannoro.sigma.R;

public class AllMailFileActivity$$ViewBinder<T extends AllMailFileActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.line = finder.findRequiredView(source, R.id.line, "field 'line'");
    target.mRecyclerView = finder.castView(finder.findRequiredView(source, R.id.mail_file_view, "field 'mRecyclerView'"), R.id.mail_file_view, "field 'mRecyclerView'");
    target.currentNoFile = finder.castView(finder.findRequiredView(source, R.id.current_no_file, "field 'currentNoFile'"), R.id.current_no_file, "field 'currentNoFile'");
    view = finder.findRequiredView(source, R.id.search_layout, "method 'onClickSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearch();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.line = null;
    target.mRecyclerView = null;
    target.currentNoFile = null;
  }
}
