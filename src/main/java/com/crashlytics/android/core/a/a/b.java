package com.crashlytics.android.core.a.a;

/**
 * Plain record beside a, c, e and f; d holds an array of them (d.le). Nothing reads a field of it yet.
 */
public class b {
}
