/*
 * Builds three TextViews into the toolbar at construction and exposes them as the left button, the
 * centred title and the right button. The constructor removes the content insets and adds each
 * view with a gravity, so the support Toolbar places them at the start, the centre and the end.
 * The other setters change the text, colour, icon, visibility or click handling of one of these
 * views, and setToolbarBackground colours the bar itself.
 */
package com.lannoro.sigma.ui;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Toolbar with a centred title and a left and a right button, each showing a text and/or an icon.
 */
public class CustomToolbar extends Toolbar {

    public TextView leftTitleView;
    public TextView mainTitleView;
    public TextView rightTitleView;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        // Defaults to the appcompat toolbar style, as a plain Toolbar does.
        this(context, attrs, android.support.v7.appcompat.R.attr.toolbarStyle);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Zero insets let the left and right views reach the toolbar edges instead of starting
        // after the default inset.
        setContentInsetsRelative(0, 0);
        // The side buttons use 15sp and the title 18sp.
        leftTitleView = addTitleView(Gravity.START | Gravity.CENTER_VERTICAL, 15);
        mainTitleView = addTitleView(Gravity.CENTER, 18);
        rightTitleView = addTitleView(Gravity.END | Gravity.CENTER_VERTICAL, 15);
    }

    /**
     * Each view fills the toolbar height with its text centred, so the whole height is tappable.
     * Padding is 12dp, so a density of 2 gives 24px side padding and 8px between icon and text.
     */
    private TextView addTitleView(int gravity, int textSizeSp) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setTextColor(0xFF333333);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        view.setCompoundDrawablePadding(padding / 3);
        // Toolbar.LayoutParams carries the gravity that places the view at the start, the centre
        // or the end.
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    /**
     * The centred title view shows the title; the toolbar's own title, which setSupportActionBar
     * sets to the activity's label, stays empty.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    public void setMainTitle(String title) {
        mainTitleView.setText(title);
    }

    public void setMainTitleColor(int color) {
        mainTitleView.setTextColor(color);
    }

    public void setToolbarBackground(@ColorRes int colorRes) {
        // Takes a colour resource id, not a colour value, and resolves it with ContextCompat.
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setMainTitleLeftText(String text) {
        leftTitleView.setText(text);
    }

    public void setMainTitleLeftColor(int color) {
        leftTitleView.setTextColor(color);
    }

    public void setMainTitleLeftDrawable(@DrawableRes int drawableRes) {
        // The icon is drawn before the left text.
        leftTitleView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setMainTitleLeftVisible(int visibility) {
        leftTitleView.setVisibility(visibility);
    }

    public void setMainTitleLeftClickListener(View.OnClickListener listener) {
        leftTitleView.setOnClickListener(listener);
    }

    public void setMainTitleRightText(String text) {
        rightTitleView.setText(text);
    }

    public void setMainTitleRightColor(int color) {
        rightTitleView.setTextColor(color);
    }

    public void setMainTitleRightDrawable(@DrawableRes int drawableRes) {
        // The icon is drawn after the right text.
        rightTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    public void setMainTitleRightVisible(int visibility) {
        rightTitleView.setVisibility(visibility);
    }

    public void setMainTitleRightClickListener(View.OnClickListener listener) {
        rightTitleView.setOnClickListener(listener);
    }
}
