// Stand-in for Amazon Publisher Services' error (com.amazon.device.ads.AdError).
package com.amazon.device.ads;

public class AdError {

    /**
     * Only REQUEST_ERROR exists here; APS also has codes such as NO_FILL.
     */
    public enum ErrorCode {
        REQUEST_ERROR
    }

    private final ErrorCode mCode;
    private final String mMessage;

    public AdError(ErrorCode code, String message) {
        mCode = code;
        mMessage = message;
    }

    public ErrorCode getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
