package com.minovex.push.local.data;

import com.minovex.push.local.data.db.PushEntity;
import com.minovex.push.notification.IDisplayPushData;

/**
 * A local push as the game fills it, held in the PushEntity that the database stores. The push id
 * is the game's identifier.
 */
public class LocalPushData implements IDisplayPushData {
    private final PushEntity pushEntity;

    public LocalPushData() {
        this(new PushEntity());
    }

    public LocalPushData(PushEntity pushEntity) {
        this.pushEntity = pushEntity;
    }

    public LocalPushData setIdentifier(String identifier) {
        pushEntity.setDataId(identifier);
        return this;
    }

    /**
     * When to show, in milliseconds since the epoch.
     */
    public LocalPushData setTime(long time) {
        pushEntity.setTime(time);
        return this;
    }

    /**
     * A repeating push shows again every day at the same time.
     */
    public LocalPushData setRepeat(boolean repeat) {
        pushEntity.setRepeat(repeat);
        return this;
    }

    public LocalPushData setTitle(String title) {
        pushEntity.setTitle(title);
        return this;
    }

    public LocalPushData setText(String text) {
        pushEntity.setText(text);
        return this;
    }

    public LocalPushData setContentId(String contentId) {
        pushEntity.setContentId(contentId);
        return this;
    }

    public PushEntity getPushEntity() {
        return pushEntity;
    }

    public String getPushId() {
        return pushEntity.getDataId();
    }
}
