// Stand-in for GalleryFinal's random helper (photo picker library, not served on Maven Central).
package cn.finalteam.galleryfinal.d;

import java.util.Random;

public class j {
    private static final Random RANDOM = new Random();

    /** A random number from min to max, both included. */
    public static int b(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }
}
