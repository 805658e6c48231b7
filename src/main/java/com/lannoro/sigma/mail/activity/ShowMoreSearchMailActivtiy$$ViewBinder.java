/*
 * Binds the activity's recycleview field to the list view with id show_more_search_mail_list, and
 * sets it back to null on unbind.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;
import com.lannoro.view.recyclerview.CustomRecyclerView;

public class ShowMoreSearchMailActivtiy$$ViewBinder<T extends ShowMoreSearchMailActivtiy> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is missing from the layout, so the list view must
        // exist before initData uses it.
        target.recycleview = (CustomRecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.show_more_search_mail_list, "field 'recycleview'"), R.id.show_more_search_mail_list, "field 'recycleview'");
    }

    @Override
    public void unbind(T target) {
        target.recycleview = null;
    }
}
