/*
 * Holds the title and text read from a remote push intent; either is null when the intent lacks
 * that extra.
 */
package pushservice;

import com.minovex.push.notification.IDisplayPushData;

/**
 * A message from the push server: its title and text.
 */
public class RemotePushData implements IDisplayPushData {
    private final String title;
    private final String text;

    public RemotePushData(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // Used by PushManager's log line, so a null field shows as "null".
        return "RemotePushData{title=" + title + ", text=" + text + "}";
    }
}
