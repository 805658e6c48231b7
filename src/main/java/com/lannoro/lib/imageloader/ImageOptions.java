/*
 * Per-load settings that ImageLoader2 reads directly through package-private fields. Resource ids
 * of -1 mean unset. Only the error drawable has a public setter, so create() otherwise yields the
 * defaults.
 */
package com.lannoro.lib.imageloader;

import android.support.annotation.DrawableRes;

import com.lannoro.frame.R;

public final class ImageOptions {
    int placeholderResId = -1;
    int fallbackResId = -1;
    int errorResId = -1;

    /**
     * Starts as an animation resource id, which is positive, so fade-in is on by default.
     */
    int fadeInDuration = R.anim.image_fade_in;

    boolean gif;
    boolean centerCrop;

    String signature;

    public static ImageOptions create() {
        return new ImageOptions();
    }

    public ImageOptions setErrorResId(@DrawableRes int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

}
