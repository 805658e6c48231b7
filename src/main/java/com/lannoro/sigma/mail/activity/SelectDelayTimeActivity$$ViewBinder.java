/*
 * Connects SelectDelayTimeActivity's six view fields to the views in its layout, and detaches them
 * again. bind looks up each id under source through the Finder, casts the view to the field's
 * declared type and assigns it. unbind sets the same six fields back to null.
 */
package com.lannoro.sigma.mail.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.lannoro.sigma.R;

public class SelectDelayTimeActivity$$ViewBinder<T extends SelectDelayTimeActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each pair of lines below follows one pattern. findRequiredView fails when the id is
        // absent from source, and its error message reports the quoted field name. castView then
        // checks that the view has the field's type.
        View view;
        view = finder.findRequiredView(source, R.id.today_time, "field 'todayTime'");
        target.todayTime = finder.castView(view, R.id.today_time, "field 'todayTime'");
        view = finder.findRequiredView(source, R.id.today_layout, "field 'todayLayout'");
        target.todayLayout = finder.castView(view, R.id.today_layout, "field 'todayLayout'");
        view = finder.findRequiredView(source, R.id.tonight_time, "field 'tonightTime'");
        target.tonightTime = finder.castView(view, R.id.tonight_time, "field 'tonightTime'");
        view = finder.findRequiredView(source, R.id.tonight_layout, "field 'tonightLayout'");
        target.tonightLayout = finder.castView(view, R.id.tonight_layout, "field 'tonightLayout'");
        view = finder.findRequiredView(source, R.id.tomorrow_time, "field 'tomorrowTime'");
        target.tomorrowTime = finder.castView(view, R.id.tomorrow_time, "field 'tomorrowTime'");
        view = finder.findRequiredView(source, R.id.tomorrow_layout, "field 'tomorrowLayout'");
        target.tomorrowLayout = finder.castView(view, R.id.tomorrow_layout, "field 'tomorrowLayout'");
    }

    @Override
    public void unbind(T target) {
        // Clearing every field means the target no longer references the view hierarchy, so code
        // that runs after unbind must not use these fields.
        target.todayTime = null;
        target.todayLayout = null;
        target.tonightTime = null;
        target.tonightLayout = null;
        target.tomorrowTime = null;
        target.tomorrowLayout = null;
    }
}
