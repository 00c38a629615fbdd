/*
 * Gives IAnalyze no-op defaults plus an init gate. A subclass's sendEvent calls checkInit, which
 * holds events in arrival order until init replays them through sendEvent.
 */
package com.drarania.analyze;

import com.drarania.analyze.event.Event;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseAnalyze implements IAnalyze {

    private final List<Event> cacheEvent = new LinkedList<>();
    private boolean isInit;

    @Override
    public boolean isInit() {
        return isInit;
    }

    @Override
    public void init() {
        // Set before the queue is drained, so a sendEvent that calls checkInit sends each queued
        // event instead of queueing it again.
        isInit = true;
        while (!cacheEvent.isEmpty()) {
            // remove(0) takes the oldest event first, so two events queued before init are sent in
            // the order they arrived.
            Event event = cacheEvent.remove(0);
            sendEvent(event);
        }
    }

    @Override
    public void setLearningsId(String value) {

    }

    @Override
    public void setPseudoId(String pseudoId) {

    }

    @Override
    public void setLuid(String luid) {
    }

    @Override
    public void setUserProperty(String key, String value) {

    }

    @Override
    public void sendEvent(Event event) {

    }

    @Override
    public void setEventProperty(String eventName, String value) {

    }

    @Override
    public void onAfConversionDataSuccess(Map<String, String> map) {

    }

    /**
     * Returns false after queueing, so the caller must not send the event itself; duplicate events
     * are kept.
     */
    protected boolean checkInit(Event event) {
        if (!isInit) {
            cacheEvent.add(event);
            return false;
        }
        return true;
    }

}
