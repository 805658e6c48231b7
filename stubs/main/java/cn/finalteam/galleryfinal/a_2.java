// Stand-in for GalleryFinal's CoreConfig (photo picker library, not served on Maven Central): the
// context, image loader, theme, photo folder, function config and scroll listener, made by `a`.
package cn.finalteam.galleryfinal;

import android.content.Context;

import java.io.File;

public class a_2 {
    final Context context;
    final ImageLoader imageLoader;
    final ThemeConfig theme;
    final File photoDir;
    final b_2 functionConfig;
    final e pauseListener;
    final boolean animation;

    a_2(a builder) {
        context = builder.context;
        imageLoader = builder.imageLoader;
        theme = builder.theme;
        photoDir = builder.photoDir;
        functionConfig = builder.functionConfig;
        pauseListener = builder.pauseListener;
        animation = builder.animation;
    }

    public static class a {
        final Context context;
        final ImageLoader imageLoader;
        final ThemeConfig theme;
        File photoDir;
        b_2 functionConfig;
        e pauseListener;
        boolean animation;

        public a(Context context, ImageLoader imageLoader, ThemeConfig theme) {
            this.context = context.getApplicationContext();
            this.imageLoader = imageLoader;
            this.theme = theme;
        }

        public a a(File dir) {
            photoDir = dir;
            return this;
        }

        public a a(b_2 config) {
            functionConfig = config;
            return this;
        }

        public a a(e listener) {
            pauseListener = listener;
            return this;
        }

        public a a(boolean enabled) {
            animation = enabled;
            return this;
        }

        public a_2 j() {
            return new a_2(this);
        }
    }
}
