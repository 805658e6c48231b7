package com.crashlytics.android.core.a;

import com.crashlytics.android.core.a.a.d;

/**
 * Only one accessor, so everything a caller needs must come through d.
 */
public interface a_2 {
    /**
     * Returns all session related data.
     */
    d dz();
}
