/*
 * Wraps Glide to load a URL string into an ImageView as a bitmap or a gif, following ImageOptions
 * and reporting to an optional ImageLoadListener. The constructor builds a reusable bitmap request
 * template, optionally with a custom URL loader, and one CenterCrop transform backed by Glide's
 * bitmap pool. The gif template is built only on the first gif load. Every load overload funnels
 * into the four-argument load, which dispatches to loadGif or loadBitmap. Both clone their
 * template, so per-call url, listener and options never touch the shared request, and both apply
 * the same animation, placeholder, error and signature settings before into().
 */
package com.lannoro.lib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.lannoro.frame.R;

public final class ImageLoader2 {
    private final ImageOptions defaultOptions;

    private Context mContext;
    private final CenterCrop centerCropTransform;
    private final BitmapTypeRequest<String> bitmapRequest;
    private GifTypeRequest<String> gifRequest;

    /**
     * Static shortcut that uses neither the templates nor ImageOptions; it loads a drawable
     * resource directly.
     */
    public static void loadResource(Context context, @DrawableRes int resId, ImageView imageView) {
        Glide.with(context)
                .load(resId)
                .into(imageView);
    }

    public ImageLoader2(Context context) {
        // Uses no custom URL loader and a fresh ImageOptions with its defaults.
        this(context, null, new ImageOptions());
    }

    public ImageLoader2(Context context, BaseGlideUrlLoader<String> urlLoader,
                        ImageOptions defaultOptions) {
        this.mContext = context;

        // The custom loader affects only bitmap requests; getGifRequest always builds its template
        // without it.
        if (urlLoader != null) {
            bitmapRequest = Glide.with(mContext).using(urlLoader).from(String.class).asBitmap();
        } else {
            bitmapRequest = Glide.with(mContext).from(String.class).asBitmap();
        }
        // Built once and shared by every center-crop bitmap load from this instance.
        centerCropTransform = new CenterCrop(Glide.get(mContext).getBitmapPool());

        this.defaultOptions = defaultOptions;
    }

    public void load(String url, ImageView imageView) {
        load(url, imageView, null, defaultOptions);
    }

    public void load(String url, ImageView imageView, ImageLoadListener listener) {
        load(url, imageView, listener, defaultOptions);
    }

    public void load(String url, ImageView imageView, ImageOptions options) {
        load(url, imageView, null, options);
    }

    public void load(String url, ImageView imageView, ImageLoadListener listener, ImageOptions options) {
        // With null options the call does nothing: no onLoadStart and no request. A null
        // defaultOptions passed to the constructor makes the shorter overloads no-ops for the same
        // reason.
        if (options != null) {
            if (listener != null) {
                listener.onLoadStart(url, imageView);
            }
            if (options.gif) {
                loadGif(url, imageView, listener, options);
            } else {
                loadBitmap(url, imageView, listener, options);
            }
        }
    }

    private void loadGif(final String url, final ImageView imageView,
                         final ImageLoadListener listener, ImageOptions options) {
        // clone() is required because the template is a field shared by all gif loads. Without it,
        // each load would overwrite the previous url and listener.
        GifRequestBuilder<String> builder = getGifRequest().clone().load(url).listener(
                new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        return notifyFailed(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        return notifyReady(resource, model, target, isFromMemoryCache, isFirstResource);
                    }

                    public boolean notifyFailed(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadFailed(url, imageView);
                        }
                        // Returning false leaves Glide's default handling in place, so the error
                        // drawable is still set on the target.
                        return false;
                    }

                    public boolean notifyReady(GifDrawable resource, String model, Target<GifDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadSuccess(url, imageView);
                        }
                        return false;
                    }
                });

        // fadeInDuration only switches the animation on. Its value is not used as a duration; the
        // animation is always R.anim.image_fade_in.
        if (options.fadeInDuration > 0) builder.animate(R.anim.image_fade_in);
        // -1 is the "not set" value that ImageOptions starts with, so unset drawables are skipped.
        if (options.placeholderResId != -1) builder.placeholder(options.placeholderResId);
        if (options.errorResId != -1) builder.error(options.errorResId);

        // A signature becomes part of Glide's cache key, so the same url with a new signature
        // string bypasses earlier cached results.
        if (!TextUtils.isEmpty(options.signature)) {
            builder.signature(new StringSignature(options.signature));
        }
        builder.into(imageView);
    }

    private void loadBitmap(final String url, final ImageView imageView,
                            final ImageLoadListener listener, ImageOptions options) {
        // Same listener logic as the gif path. Both callbacks report to the caller's listener with
        // the original url and view and return false.
        BitmapRequestBuilder builder = buildBitmapRequest(url, new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return notifyFailed(e, model, target, isFirstResource);
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                return notifyReady(resource, model, target, isFromMemoryCache, isFirstResource);
            }

            public boolean notifyFailed(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadFailed(url, imageView);
                }
                return false;
            }

            public boolean notifyReady(Bitmap resource, String model, Target<Bitmap> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
                if (null != listener) {
                    listener.onLoadSuccess(url, imageView);
                }
                return false;
            }
        }, options.centerCrop);

        if (options.fadeInDuration > 0) builder.animate(R.anim.image_fade_in);
        if (options.placeholderResId != -1) builder.placeholder(options.placeholderResId);
        if (options.errorResId != -1) builder.error(options.errorResId);

        if (!TextUtils.isEmpty(options.signature)) {
            builder.signature(new StringSignature(options.signature));
        }
        builder.into(imageView);
    }

    /**
     * Clones the shared bitmap template, sets url and listener, and adds the shared CenterCrop
     * only when requested.
     */
    private BitmapRequestBuilder buildBitmapRequest(String url,
                                                    RequestListener<String, Bitmap> listener, boolean isCenterCrop) {
        if (isCenterCrop) {
            return bitmapRequest.clone().load(url).listener(listener).transform(centerCropTransform);
        } else {
            return bitmapRequest.clone().load(url).listener(listener);
        }
    }

    /**
     * Built on first use and reused after that; bitmap-only loads never create it.
     */
    private GifTypeRequest<String> getGifRequest() {
        if (null == gifRequest) {
            gifRequest = Glide.with(mContext).from(String.class).asGif();
        }
        return gifRequest;
    }
}
