// Stand-in for GalleryFinal's picker screens (photo picker library, not served on Maven Central):
// asks the system picker (or the camera) for images and hands the chosen files, after the photos
// already selected, back to the pending c_2 callback.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickActivity extends Activity {
    static final String EXTRA_MAX = "max";
    static final String EXTRA_CAMERA = "camera";

    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (c_2.coreConfig.pauseListener != null) {
            c_2.coreConfig.pauseListener.setActivity(this);
        }
        Intent request;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            cameraFile = new File(photoDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        } else {
            request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX, 1) > 1);
        }
        startActivityForResult(request, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        c_2.a callback = c_2.pending;
        c_2.pending = null;
        if (callback == null) {
            finish();
            return;
        }
        if (resultCode != RESULT_OK) {
            callback.a(c_2.pendingRequest, "cancelled");
            finish();
            return;
        }
        List<String> paths = new ArrayList<>();
        if (cameraFile != null) {
            paths.add(cameraFile.getAbsolutePath());
        } else {
            // Only the preselected paths are read from the function config; its camera, edit,
            // crop, rotate, preview and forceCrop switches have no effect in this stub, whereas
            // GalleryFinal offers those steps in its own screens.
            b_2 config = c_2.coreConfig.functionConfig;
            if (config != null) {
                paths.addAll(config.selected);
            }
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            int max = getIntent().getIntExtra(EXTRA_MAX, 1);
            for (Uri uri : uris) {
                String path = toFile(uri);
                if (path != null && !paths.contains(path) && paths.size() < max) {
                    paths.add(path);
                }
            }
        }
        List<PhotoInfo> photos = new ArrayList<>();
        for (String path : paths) {
            photos.add(new PhotoInfo(path));
        }
        callback.a(c_2.pendingRequest, photos);
        finish();
    }

    private File photoDir() {
        File dir = c_2.coreConfig.photoDir != null ? c_2.coreConfig.photoDir : getCacheDir();
        dir.mkdirs();
        return dir;
    }

    /** A file: uri is its path; other uris are copied into the photo folder. */
    private String toFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(photoDir(), "IMG_" + System.nanoTime() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
