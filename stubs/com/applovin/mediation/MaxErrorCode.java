// Stand-in for the AppLovin MAX SDK's error codes (com.applovin.mediation.MaxErrorCode).
package com.applovin.mediation;

public class MaxErrorCode {
    public static final int NO_FILL = 204;
    public static final int AD_NOT_READY = -24;
    public static final int NO_ACTIVITY = -5601;
}
