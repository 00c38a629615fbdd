package com.minovex.push.analyze;

import android.os.Bundle;

/**
 * The push side's analytics events, sent through LogEventSend unless another IEventSend is set.
 */
public class PushEvent {
    private static volatile IEventSend sEventSend = new LogEventSend();

    public static void setEventSend(IEventSend eventSend) {
        sEventSend = eventSend;
    }

    public static void lxtrackHermes(Bundle bundle) {
        sEventSend.sendEvent("lxtrack_hermes", bundle);
    }
}
