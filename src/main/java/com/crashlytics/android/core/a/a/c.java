/*
 * Mutable public fields: two ints, four longs, a boolean flag and an orientation.
 */
package com.crashlytics.android.core.a.a;

public class c {
    public int kZ;
    public int kh;
    public long kV;
    public long kW;
    public boolean la;
    public long kX;
    public long kY;
    public int orientation;
}
