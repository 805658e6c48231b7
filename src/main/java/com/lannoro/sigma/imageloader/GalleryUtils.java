/*
 * Sets up a gallery library from cn.finalteam.galleryfinal once through init, then starts picking
 * or capture through c_2 and reports results to an OnPhotosSelectedListener. init builds a
 * ThemeConfig, the shared galleryConfig and an a_2 core config wired to GlideImageLoader and
 * GlideLifecycleFragment, and hands it to c_2.a. selectPhotos and takePhoto each pass a new
 * PhotoResultCallback, which turns the returned PhotoInfo list into strings from aE(). init must
 * run before selectPhotos, because selectPhotos calls into galleryConfig and only init assigns it.
 */
package com.lannoro.sigma.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.a_2;
import cn.finalteam.galleryfinal.b_2;
import cn.finalteam.galleryfinal.c_2;
import cn.finalteam.galleryfinal.e;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.lannoro.lib.util.StorageUtils;
import com.lannoro.sigma.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryUtils {

    public interface OnPhotosSelectedListener {
        void onPhotosSelected(List<String> photos);
    }

    /**
     * Built by init and reused by selectPhotos, which passes the current selection into it before
     * each pick.
     */
    static b_2 galleryConfig;

    public static void selectPhotos(Context context, boolean multi, int max, ArrayList<String> selectedPhotos, OnPhotosSelectedListener callback) {
        // The caller's selection goes into the shared config first, so it is in place before c_2
        // is called below.
        galleryConfig.a(selectedPhotos);

        // Both branches pass 1001; only the multi branch also passes max.
        if(multi) {
            c_2.a(
                    1001,
                    max,
                    new PhotoResultCallback(context, callback)
            );
        } else {
            c_2.a(
                1001,
                new PhotoResultCallback(context, callback)
            );
        }
    }

    public static void takePhoto(Context context, OnPhotosSelectedListener callback) {
        c_2.b(
                1000,
                new PhotoResultCallback(context, callback)
        );
    }

    public static void init(Context context) {
        // All four theme setters receive the same lightcyan color, resolved through ContextCompat.
        ThemeConfig theme = new ThemeConfig.a()
                .e(ContextCompat.getColor(context, R.color.lightcyan))
                .f(ContextCompat.getColor(context, R.color.lightcyan))
                .h(ContextCompat.getColor(context, R.color.lightcyan))
                .i(ContextCompat.getColor(context, R.color.lightcyan))
                .ap();

        galleryConfig = new b_2.a()
                .e(true)
                .b(false)
                .c(false)
                .d(false)
                .f(false)
                .g(true)
                .A();

        GlideLifecycleFragment lifecycleFragment = new GlideLifecycleFragment(false, true);

        // Photos are kept under Sigma/photo/ on the path StorageUtils returns, and the same
        // galleryConfig instance that selectPhotos later updates is attached here.
        a_2 coreConfig = new a_2.a(context, new GlideImageLoader(), theme)
                .a(new File(StorageUtils.getExternalStoragePath() + "Sigma/photo/"))
                .a(galleryConfig)
                .a(lifecycleFragment)
                .a(true)
                .j();

        c_2.a(coreConfig);
    }

    /**
     * One instance is created per request, so each request reports only to the listener it was
     * started with.
     */
    static class PhotoResultCallback implements c_2.a {

        private Context mContext;
        private OnPhotosSelectedListener callback;

        public PhotoResultCallback(Context mContext, OnPhotosSelectedListener callback) {
            this.mContext = mContext;
            this.callback = callback;
        }

        @Override
        public void a(int i, String s) {

        }

        @Override
        public void a(int i, List<PhotoInfo> list) {
            // A null list or a missing listener ends the call without notifying; an empty list is
            // still forwarded as an empty list.
            if (list == null || callback == null) return;

            List<String> photos = new ArrayList<>();
            for(PhotoInfo photo : list) photos.add(photo.aE());

            callback.onPhotosSelected(photos);
        }
    }

    /**
     * resume and pause restart or halt all Glide requests for getActivity(); the constructor
     * passes both flags straight to the superclass.
     */
    static class GlideLifecycleFragment extends e {
        public GlideLifecycleFragment(boolean enableEdit, boolean enableRotate) {
            super(enableEdit, enableRotate);
        }
        @Override
        public void resume() {
            Glide.with(getActivity()).resumeRequests();
        }

        @Override
        public void pause() {
            Glide.with(getActivity()).pauseRequests();
        }
    }

    static class GlideImageLoader implements cn.finalteam.galleryfinal.ImageLoader {

        @Override
        public void a(Activity activity, String path, final GFImageView imageView, Drawable drawable, int width, int height) {
            Glide.with(activity)
                .load("file://" + path)
                .placeholder(R.drawable.all_icon_loadimg)
                .error(R.drawable.all_icon_loadimg)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new ImageViewTarget<GlideDrawable>(imageView) {

                    @Override
                    protected void setResource(GlideDrawable resource) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void setRequest(Request request) {
                        imageView.setTag(R.id.adapter_item_tag_key, request);
                    }

                    @Override
                    public Request getRequest() {
                        return (Request) imageView.getTag(R.id.adapter_item_tag_key);
                    }
                });
        }
    }
}
