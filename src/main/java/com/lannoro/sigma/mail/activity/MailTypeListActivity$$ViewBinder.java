/*
 * Attaches the ListView with id mail_listview to the target's mListView field through ButterKnife
 * on bind, and sets that field back to null on unbind.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class MailTypeListActivity$$ViewBinder<T extends MailTypeListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mail_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.mail_listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
