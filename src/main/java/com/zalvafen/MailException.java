/*
 * Checked exception carrying an int error code; the one-argument constructor gets its text from
 * native messageForErrorCode.
 */
package com.zalvafen;

public class MailException extends Exception {
    private int errorCode;

    public int errorCode() {
        return errorCode;
    }

    public MailException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public MailException(int errorCode) {
        
        // super must come first, so the static lookup runs before the code is stored.
        super(MailException.messageForErrorCode(errorCode));
        
        this.errorCode = errorCode;
    }

    public static native String messageForErrorCode(int errorCode);
}
