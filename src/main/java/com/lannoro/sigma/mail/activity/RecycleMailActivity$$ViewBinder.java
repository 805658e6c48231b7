/*
 * Wires the four views of RecycleMailActivity to its fields. bind looks up each required id in the
 * source through the Finder, casts the view to the field's type and assigns it. unbind sets the
 * same four fields back to null so the activity no longer holds the views.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;
import com.lannoro.view.recyclerview.CustomRecyclerView;

public class RecycleMailActivity$$ViewBinder<T extends RecycleMailActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing from the layout, and the quoted field name
        // is the description used in that failure.
        view = finder.findRequiredView(source, R.id.recycle_mail_view, "field 'mRecyclerView'");
        target.mRecyclerView =
                finder.castView(view, R.id.recycle_mail_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.current_no_recycle, "field 'currentNoRecycle'");
        target.currentNoRecycle =
                finder.castView(view, R.id.current_no_recycle, "field 'currentNoRecycle'");
        view = finder.findRequiredView(source, R.id.show_guide, "field 'showGuide'");
        target.showGuide = finder.castView(view, R.id.show_guide, "field 'showGuide'");
        view = finder.findRequiredView(source, R.id.get_it, "field 'getIt'");
        target.getIt = finder.castView(view, R.id.get_it, "field 'getIt'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
        target.currentNoRecycle = null;
        target.showGuide = null;
        target.getIt = null;
    }
}
