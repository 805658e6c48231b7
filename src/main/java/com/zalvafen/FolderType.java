/*
 * Int codes for folder kinds: default, inbox, sent and deleted, numbered 0 to 3.
 */
package com.zalvafen;

public class FolderType {
    public static final int FolderTypeDefault = 0;
    public static final int FolderTypInbox    = 1;
    public static final int FolderTypSent     = 2;
    public static final int FolderTypDeleted  = 3;
}
