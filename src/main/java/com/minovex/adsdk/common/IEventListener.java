package com.minovex.adsdk.common;

import android.os.Bundle;

/**
 * Receives the ad SDK's analytics events (Stats) and user properties.
 */
public interface IEventListener {
    void sendEvent(String event, Bundle bundle);

    void setEventProperty(String key, String value);
}
