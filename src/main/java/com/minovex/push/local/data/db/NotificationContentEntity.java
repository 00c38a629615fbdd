/*
 * Room entity holding only a text primary key; PushDatabase reads and writes table_content rows
 * into and out of it by hand.
 */
package com.minovex.push.local.data.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of table_content, keyed by its content id.
 */
@Entity(tableName = "table_content")
public class NotificationContentEntity {
    @PrimaryKey
    @NonNull
    private String id;

    /**
     * id must not be null, because the column is NOT NULL and is the key.
     */
    public NotificationContentEntity(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "NotificationContentEntity{" +
                "id='" + id + '\'' +
                '}';
    }
}
