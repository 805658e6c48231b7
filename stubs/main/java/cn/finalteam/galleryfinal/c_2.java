// Stand-in for GalleryFinal's entry point (photo picker library, not served on Maven Central):
// opens PhotoPickActivity, which lets the system picker or camera choose the photos and hands the
// chosen files back through the callback `a`.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class c_2 {
    static a_2 coreConfig;
    static a pending;
    static int pendingRequest;

    public interface a {
        void a(int requestCode, List<PhotoInfo> photos);

        void a(int requestCode, String error);
    }

    public static void a(a_2 config) {
        coreConfig = config;
    }

    /** Several photos, at most max, the configured selection included. */
    public static void a(int requestCode, int max, a callback) {
        open(requestCode, max, false, callback);
    }

    /** One photo. */
    public static void a(int requestCode, a callback) {
        open(requestCode, 1, false, callback);
    }

    /** One photo from the camera. */
    public static void b(int requestCode, a callback) {
        open(requestCode, 1, true, callback);
    }

    private static void open(int requestCode, int max, boolean camera, a callback) {
        if (coreConfig == null) {
            callback.a(requestCode, "GalleryFinal is not initialised");
            return;
        }
        pending = callback;
        pendingRequest = requestCode;
        coreConfig.context.startActivity(new Intent(coreConfig.context, PhotoPickActivity.class)
                .putExtra(PhotoPickActivity.EXTRA_MAX, max)
                .putExtra(PhotoPickActivity.EXTRA_CAMERA, camera)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
