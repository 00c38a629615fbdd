/*
 * Describes an ad failure as a numeric code, a fixed message and optional detail text. The five
 * shared constants are never changed. extra() returns a new error with the same code and message,
 * so callers add detail without touching a constant. getMessage joins the detail after a colon,
 * and toString and the analytics text both build on it.
 */
package com.minovex.adsdk.common.util;

/**
 * An error code with a message. The constants are shared; extra() gives a copy with more detail.
 */
public class AdError {
    public static final AdError AdsdkInitFail = new AdError(1, "adsdk init fail");
    public static final AdError AdapterInitFail = new AdError(2, "adapter init fail");
    public static final AdError NoFill = new AdError(3, "no fill");
    public static final AdError AdLoadFail = new AdError(4, "ad load fail");
    public static final AdError AdShowFail = new AdError(5, "ad show fail");

    private final int mCode;
    private final String mMessage;
    private final String mExtra;

    private AdError(int code, String message) {
        this(code, message, null);
    }

    private AdError(int code, String message, String extra) {
        mCode = code;
        mMessage = message;
        mExtra = extra;
    }

    /**
     * Keeps the code, so AdLoadFail.extra("timeout") still has code 4 and reads "ad load fail:
     * timeout".
     */
    public AdError extra(String extra) {
        return new AdError(mCode, mMessage, extra);
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mExtra == null ? mMessage : mMessage + ": " + mExtra;
    }

    /**
     * Analytics parameters are limited to 100 characters.
     */
    public String getErrorMessageForFirebase() {
        String message = getMessage();
        // A message of 100 characters or fewer is returned unchanged, and a longer one keeps only
        // its first 100.
        return message.length() > 100 ? message.substring(0, 100) : message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + mCode + ", message=" + getMessage() + "}";
    }
}
