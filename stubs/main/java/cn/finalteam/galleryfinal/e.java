// Stand-in for GalleryFinal's PauseOnScrollListener (photo picker library, not served on Maven
// Central): told which picker screen is showing; pauses image loading while the picker is paused.
package cn.finalteam.galleryfinal;

import android.app.Activity;

public abstract class e {
    private Activity activity;

    public e(boolean pauseOnScroll, boolean pauseOnFling) {
    }

    public Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    public abstract void resume();

    public abstract void pause();
}
