package com.minovex.push.analyze;

import android.os.Bundle;

/**
 * Where the push side's analytics events go.
 */
public interface IEventSend {
    void sendEvent(String eventName, Bundle bundle);
}
