/*
 * Image load listener that shows a given view while a load runs and removes it from layout (GONE)
 * once the load succeeds or fails, optionally switching the image's scale type as well.
 */
package com.lannoro.sigma.imageloader;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lannoro.lib.imageloader.ImageLoadListener;

public class ViewVisibilityListener implements ImageLoadListener {
    private View view;
    private boolean adjustScaleType;

    public ViewVisibilityListener(View view) {
        this(view, false);
    }

    public ViewVisibilityListener(View view, boolean adjustScaleType) {
        this.view = view;
        this.adjustScaleType = adjustScaleType;
    }

    @Override
    public void onLoadStart(String uri, ImageView imageView) {
        setVisible(true);

        // An empty uri gets CENTER_INSIDE and any other uri FIT_CENTER; a failed load below also
        // falls back to CENTER_INSIDE.
        if (adjustScaleType)
            imageView.setScaleType(TextUtils.isEmpty(uri) ? ImageView.ScaleType.CENTER_INSIDE
                    : ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void onLoadFailed(String uri, ImageView imageView) {
        setVisible(false);

        if (adjustScaleType)
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void onLoadSuccess(String uri, ImageView imageView) {
        setVisible(false);
    }

    private void setVisible(boolean visible) {
        // A null view is allowed and simply skipped.
        if (view != null)
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
