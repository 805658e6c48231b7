/*
 * Callbacks from ImageLoader2: onLoadStart before the request is built, then onLoadFailed or
 * onLoadSuccess.
 */
package com.lannoro.lib.imageloader;

import android.widget.ImageView;

public interface ImageLoadListener {
    void onLoadStart(String url, ImageView imageView);

    void onLoadFailed(String url, ImageView imageView);

    void onLoadSuccess(String url, ImageView imageView);
}
