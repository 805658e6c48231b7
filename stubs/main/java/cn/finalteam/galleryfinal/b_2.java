// Stand-in for GalleryFinal's FunctionConfig (photo picker library, not served on Maven Central):
// the picker's switches, made by its builder `a`, and the photos shown as already selected.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    final boolean camera, edit, crop, rotate, preview, forceCrop;
    final ArrayList<String> selected = new ArrayList<>();

    b_2(a builder) {
        camera = builder.camera;
        edit = builder.edit;
        crop = builder.crop;
        rotate = builder.rotate;
        preview = builder.preview;
        forceCrop = builder.forceCrop;
    }

    /** The paths that the picker starts with as selected; null selects none. */
    public void a(List<String> paths) {
        selected.clear();
        if (paths != null) {
            selected.addAll(paths);
        }
    }

    public static class a {
        boolean camera, edit, crop, rotate, preview, forceCrop;

        public a e(boolean enabled) {
            camera = enabled;
            return this;
        }

        public a b(boolean enabled) {
            edit = enabled;
            return this;
        }

        public a c(boolean enabled) {
            crop = enabled;
            return this;
        }

        public a d(boolean enabled) {
            rotate = enabled;
            return this;
        }

        public a f(boolean enabled) {
            forceCrop = enabled;
            return this;
        }

        public a g(boolean enabled) {
            preview = enabled;
            return this;
        }

        public b_2 A() {
            return new b_2(this);
        }
    }
}
