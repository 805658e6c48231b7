package com.zalvafen;

/**
 * A recipient: display name and mailbox, kept in native state.
 */
public class Address extends NativeObject {

    public static native Address addressWithDisplayName(String displayName, String mailbox);
}
