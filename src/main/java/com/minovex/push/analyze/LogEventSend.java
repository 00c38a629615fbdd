/*
 * Turns an analytics event into a single log line: the event name, then the bundle's key:value
 * pairs in brackets, written through PushLogUtil.
 */
package com.minovex.push.analyze;

import android.os.Bundle;

import com.minovex.push.util.PushLogUtil;

import java.util.Set;

public class LogEventSend implements IEventSend {
    @Override
    public void sendEvent(String eventName, Bundle bundle) {
        Set<String> keys = bundle.keySet();
        StringBuilder builder = new StringBuilder();
        // An empty bundle skips the brackets, so the line ends with a trailing space, e.g.
        // "eventName:open ".
        if (keys.size() > 0) {
            builder.append("[");
            for (String key : keys) {
                builder.append(key).append(":").append(bundle.get(key)).append(",");
            }
            // 去掉最后一位逗号
            builder.deleteCharAt(builder.length() - 1);
            builder.append("]");
        }
        PushLogUtil.log("eventName:" + eventName + " " + builder.toString());
    }
}
