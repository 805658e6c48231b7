// Stand-in for GalleryFinal's PhotoInfo (photo picker library, not served on Maven Central): one
// picked photo.
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    /** The photo's file path. */
    public String aE() {
        return photoPath;
    }
}
