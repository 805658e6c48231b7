/*
 * Holds per-screen switches, read by BaseActivity and BaseFragment, for ButterKnife view binding
 * (on by default) and EventBus registration (off by default).
 */
package com.lannoro.frame.activity;

public final class ActivityConfig {

    public boolean butterKnifeEnabled = true;

    public boolean eventBusEnabled;

    private ActivityConfig() {

    }

    public ActivityConfig setEventBusEnabled(boolean eventBusEnabled) {
        this.eventBusEnabled = eventBusEnabled;
        return this;
    }

    public static ActivityConfig create() {
        return new ActivityConfig();
    }

}
