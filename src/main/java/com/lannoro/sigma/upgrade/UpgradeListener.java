/*
 * Callbacks from UpgradeChecker: onStart and onFinish bracket a network check, onError reports
 * failures, and onUpgradeAvailable carries the version comparison.
 */
package com.lannoro.sigma.upgrade;

public interface UpgradeListener {

    void onUpgradeAvailable(
            boolean hasNewVersion,
            boolean forceUpgrade,
            String versionName,
            String versionMessage,
            String downloadUrl,
            boolean isLauncher);

    void onError(Throwable throwable);

    void onStart();

    void onFinish();
}
