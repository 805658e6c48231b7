/*
 * Immutable record; the constructor sets a name, a string lg and a long lh, all final.
 */
package com.crashlytics.android.core.a.a;

public class e {

    public final String name;
    public final String lg;

    public final long lh;

    public e(String name, String lg, long lh){
        this.name = name;
        this.lg = lg;
        this.lh = lh;
    }
}
