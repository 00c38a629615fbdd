// Stand-in for the AppLovin MAX SDK's error (com.applovin.mediation.MaxError).
package com.applovin.mediation;

public class MaxError {

    private final int mCode;
    private final String mMessage;

    public MaxError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
