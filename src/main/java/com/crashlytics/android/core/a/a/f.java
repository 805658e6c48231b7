/*
 * Named entry holding an importance and an array of nested a records, each with its own
 * importance, two longs and two strings.
 */
package com.crashlytics.android.core.a.a;

public class f {
    public a[] li;
    public String name;
    public int importance;  //优先级
    public static final class a {
        public int importance; //优先级
        public long km;
        public long offset;
        public String kn;
        public String ko;
    }
}
