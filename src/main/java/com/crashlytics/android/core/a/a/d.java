/*
 * Aggregates one e, arrays of f, a and b, one c and a timestamp.
 */
package com.crashlytics.android.core.a.a;

public class d {
    public e lb;
    public f[] lc;
    public a[] ld;
    public b[] le;
    public c lf;
    public long timestamp;

}
