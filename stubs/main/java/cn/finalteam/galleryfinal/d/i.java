// Stand-in for GalleryFinal's string helper (photo picker library, not served on Maven Central).
package cn.finalteam.galleryfinal.d;

public class i {
    /** True for a null or empty string. */
    public static boolean r(String text) {
        return text == null || text.length() == 0;
    }
}
