// Stand-in for GalleryFinal's PauseOnScrollListener (photo picker library, not served on Maven
// Central): told which picker screen is showing. The stand-in picker has no photo list of its own
// (the system picker shows the photos), so nothing scrolls and pause/resume are not called.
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
