package com.zalvafen.shadows;

import com.zalvafen.Address;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Stand-in for the native side of com.zalvafen.Address. */
@Implements(Address.class)
public class ShadowAddress {
    String displayName, mailbox;

    @Implementation
    protected static Address addressWithDisplayName(String displayName, String mailbox) {
        Address address = new Address();
        ShadowAddress s = Shadow.extract(address);
        s.displayName = displayName;
        s.mailbox = mailbox;
        return address;
    }
}
