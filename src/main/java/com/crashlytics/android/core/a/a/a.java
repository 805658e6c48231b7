/*
 * Mutable public fields grouping a string id, a path, a size and a long kU.
 */
package com.crashlytics.android.core.a.a;

public class a {
    public String id;
    public String path;
    public long size;
    public long kU;
}
