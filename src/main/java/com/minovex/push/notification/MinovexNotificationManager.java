package com.minovex.push.notification;

import android.content.Context;

import com.minovex.push.util.PushLogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one IDisplayPush per push type ("local", ...) and shows a push through the one registered
 * for its type.
 */
public class MinovexNotificationManager {
    private static final MinovexNotificationManager instance = new MinovexNotificationManager();

    private final Map<String, IDisplayPush> displayPushMap = new ConcurrentHashMap<>();

    public static MinovexNotificationManager getInstance() {
        return instance;
    }

    /**
     * A later add for the same type replaces the earlier one.
     */
    public void add(String type, IDisplayPush displayPush) {
        displayPushMap.put(type, displayPush);
    }

    /**
     * Returns false when no IDisplayPush is registered for the type.
     */
    public boolean show(Context context, String type, IDisplayPushData data) {
        IDisplayPush displayPush = displayPushMap.get(type);
        if (displayPush == null) {
            PushLogUtil.log("show push fail, no display for type:" + type);
            return false;
        }
        return displayPush.show(context, data);
    }
}
