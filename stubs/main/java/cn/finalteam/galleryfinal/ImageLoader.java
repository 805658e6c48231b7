// Stand-in for GalleryFinal's ImageLoader interface (photo picker library, not served on Maven
// Central): how the picker draws a thumbnail of the photo at a path.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface ImageLoader {
    void a(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);
}
