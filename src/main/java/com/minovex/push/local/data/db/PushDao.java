/*
 * Room data-access interface over two tables, table_push for PushEntity rows and table_content for
 * NotificationContentEntity rows. Room generates the implementation, which runs the inserts,
 * primary-key deletes and SELECT queries declared here.
 */
package com.minovex.push.local.data.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PushDao {
    /**
     * Returns the row id that Room reports for the newly inserted row.
     */
    @Insert
    long save(PushEntity entity);

    @Insert
    void save(List<PushEntity> entityList);

    /**
     * Room deletes the row whose primary key matches the given entity.
     */
    @Delete
    public void delete(PushEntity entity);

    @Delete
    public void deleteAllAlarm(List<PushEntity> entityList);

    /**
     * Yields null when no row has this dataId.
     */
    @Query("SELECT * FROM table_push WHERE dataId=:dataId")
    public PushEntity query(String dataId);

    @Query("SELECT * FROM table_push WHERE id=:id")
    public PushEntity query(int id);

    @Query("SELECT * FROM table_push ")
    public List<PushEntity> queryAllPush();

    /**
     * Returns only rows whose repeat column equals 1.
     */
    @Query("SELECT * FROM table_push WHERE repeat == 1 ")
    public List<PushEntity> queryRepeatAlarm();

    @Insert
    public void saveContents(List<NotificationContentEntity> entityList);

    @Delete
    public void deleteAllContents(List<NotificationContentEntity> entityList);

    @Delete
    public void deleteContent(NotificationContentEntity entity);

    @Query("SELECT * FROM table_content")
    public List<NotificationContentEntity> queryAllContents();

    @Query("SELECT * FROM table_content WHERE id = :contentId")
    public NotificationContentEntity queryContent(String contentId);
}
