/*
 * Connects SearchMailCollectActivtiy's three layout views to its fields. bind looks up each
 * required view by id in the source and casts it to the field type. unbind nulls the same fields
 * once the activity no longer needs its views.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;
import com.lannoro.view.recyclerview.CustomRecyclerView;

public class SearchMailCollectActivtiy$$ViewBinder<T extends SearchMailCollectActivtiy> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id makes findRequiredView fail, and the quoted field name appears in that
        // error.
        view = finder.findRequiredView(source, R.id.search_mail_edittext, "field 'editview'");
        target.editview = finder.castView(view, R.id.search_mail_edittext, "field 'editview'");
        view = finder.findRequiredView(source, R.id.close_tv, "field 'close_tv'");
        target.close_tv = finder.castView(view, R.id.close_tv, "field 'close_tv'");
        view = finder.findRequiredView(source, R.id.search_mail_list, "field 'recycleview'");
        target.recycleview = finder.castView(view, R.id.search_mail_list, "field 'recycleview'");
    }

    @Override
    public void unbind(T target) {
        target.editview = null;
        target.close_tv = null;
        target.recycleview = null;
    }
}
