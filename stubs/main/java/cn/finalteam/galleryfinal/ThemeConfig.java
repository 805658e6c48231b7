// Stand-in for GalleryFinal's ThemeConfig (photo picker library, not served on Maven Central):
// the picker's colours, made by its builder `a`.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    final int titleBarColor, titleTextColor, checkColor, iconColor;

    ThemeConfig(a builder) {
        titleBarColor = builder.titleBarColor;
        titleTextColor = builder.titleTextColor;
        checkColor = builder.checkColor;
        iconColor = builder.iconColor;
    }

    public static class a {
        int titleBarColor, titleTextColor, checkColor, iconColor;

        public a e(int color) {
            titleBarColor = color;
            return this;
        }

        public a f(int color) {
            titleTextColor = color;
            return this;
        }

        public a h(int color) {
            checkColor = color;
            return this;
        }

        public a i(int color) {
            iconColor = color;
            return this;
        }

        public ThemeConfig ap() {
            return new ThemeConfig(this);
        }
    }
}
