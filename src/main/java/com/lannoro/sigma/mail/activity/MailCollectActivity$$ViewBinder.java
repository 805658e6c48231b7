/*
 * Wires MailCollectActivity's layout views into its fields and sends taps on the search area to
 * its onClickSearch. bind resolves each id against the source with the finder, casts the view to
 * the field's type and assigns it. unbind clears the same six fields, so the activity stops
 * holding those views. bind needs the layout to be in place already, because every lookup here is
 * required.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannoro.sigma.R;
import com.lannoro.view.recyclerview.CustomRecyclerView;

public class MailCollectActivity$$ViewBinder<T extends MailCollectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The text passed with each lookup names the field or method it serves, for the error
        // reported when that id is absent from the layout.
        view = finder.findRequiredView(source, R.id.line, "field 'line'");
        target.line = (View) view;
        view = finder.findRequiredView(source, R.id.mail_collect_view, "field 'mRecyclerView'");
        target.mRecyclerView = (CustomRecyclerView) finder.castView(view, R.id.mail_collect_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.cancel_collect, "field 'cancelCollect'");
        target.cancelCollect = (TextView) finder.castView(view, R.id.cancel_collect, "field 'cancelCollect'");
        view = finder.findRequiredView(source, R.id.select_all, "field 'selectAll'");
        target.selectAll = (TextView) finder.castView(view, R.id.select_all, "field 'selectAll'");
        view = finder.findRequiredView(source, R.id.edit_mail_layout, "field 'editMailLayout'");
        target.editMailLayout = (RelativeLayout) finder.castView(view, R.id.edit_mail_layout, "field 'editMailLayout'");
        view = finder.findRequiredView(source, R.id.current_no_collect, "field 'currentNoCollect'");
        target.currentNoCollect = (LinearLayout) finder.castView(view, R.id.current_no_collect, "field 'currentNoCollect'");
        // No field holds the search view, only its listener, so unbind has nothing to clear for
        // it. The debouncing listener collapses rapid repeated taps into a single call.
        view = finder.findRequiredView(source, R.id.search_layout, "method 'onClickSearch'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        target.onClickSearch();
                    }
                });
    }

    @Override
    public void unbind(T target) {
        target.line = null;
        target.mRecyclerView = null;
        target.cancelCollect = null;
        target.selectAll = null;
        target.editMailLayout = null;
        target.currentNoCollect = null;
    }
}
