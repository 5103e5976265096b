package com.velvovik.library.exception;

/**
 * Checked exception of the app's own operations, carrying either an error code or a message.
 */
public class GKException extends Exception {

    protected int errorCode;

    public GKException(int code) {
        super("error code:" + code);
        this.errorCode = code;
    }

    public GKException(String message) {
        super(message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Subclasses give their codes a readable text; here it is the message.
     */
    public String getErrorDescription() {
        return getMessage();
    }
}
