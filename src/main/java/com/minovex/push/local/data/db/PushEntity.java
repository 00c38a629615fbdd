package com.minovex.push.local.data.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One scheduled local push. id is given by the database and keys the alarm and the notification;
 * dataId is the identifier the game gave. A repeating push comes again every day at the same time.
 */
@Entity(tableName = "table_push")
public class PushEntity {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String dataId;
    /**
     * When the push shows, in milliseconds since the epoch.
     */
    private long time;
    private boolean repeat;
    private String title;
    private String text;
    private String contentId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public String toString() {
        return "PushEntity{" +
                "id=" + id +
                ", dataId='" + dataId + '\'' +
                ", time=" + time +
                ", repeat=" + repeat +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", contentId='" + contentId + '\'' +
                '}';
    }
}
