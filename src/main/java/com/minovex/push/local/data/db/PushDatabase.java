/*
 * Keeps the local push store in a SQLiteOpenHelper and implements PushDao by hand, against the
 * tables that the Room annotations on PushEntity and NotificationContentEntity describe. Queries
 * pass through sql(), which turns :name placeholders into ?, and through rawQuery, which binds the
 * arguments in order. Writes use ContentValues, and each list method wraps its loop in one
 * transaction. init must run before getInstance returns anything but null.
 */
package com.minovex.push.local.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local push database: table_push and table_content, reached through PushDao. The dao runs the
 * SQL of PushDao's @Query lines, with each :name bound as a parameter.
 */
public class PushDatabase extends SQLiteOpenHelper {
    /**
     * Raising the version makes SQLiteOpenHelper call onUpgrade, which leaves existing tables as
     * they are.
     */
    private static final String DB_NAME = "minovex_local_push.db";
    private static final int DB_VERSION = 1;

    /**
     * Volatile so that a helper made by init on one thread is seen by other threads calling
     * getInstance.
     */
    private static volatile PushDatabase instance;

    /**
     * An inner-class instance, so the dao reaches this helper's getReadableDatabase and
     * getWritableDatabase.
     */
    private final PushDao dao = new PushDaoImpl();

    private PushDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * LocalPushSdk.init calls this once per start.
     */
    public static void init(Context context) {
        // Each call replaces the held helper with a new one over the same file; the application
        // context keeps it from holding on to an activity.
        instance = new PushDatabase(context.getApplicationContext());
    }

    public static PushDatabase getInstance() {
        return instance;
    }

    public PushDao getDao() {
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file does not exist yet. AUTOINCREMENT keeps ids from being
        // reused after a delete, so ids start at 1 and 0 never names a row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_push` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "`dataId` TEXT, `time` INTEGER NOT NULL, `repeat` INTEGER NOT NULL, `title` TEXT, `text` TEXT, "
                + "`contentId` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_content` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A @Query line's SQL with each :name turned into a ? parameter.
     */
    private static String sql(String query) {
        // For example "SELECT * FROM table_push WHERE id=:id" becomes "SELECT * FROM table_push
        // WHERE id=?"; a colon followed by letters, digits or underscores is replaced wherever it
        // appears.
        return query.replaceAll(":\\w+", "?");
    }

    /**
     * Runs the query with each argument bound in order, a null argument as SQL NULL, as Room binds
     * it (rawQuery's own binding refuses a null).
     */
    private Cursor rawQuery(String sql, String... args) {
        // Arguments are bound inside the factory with 1-based indexes, which is why the
        // selectionArgs passed to rawQueryWithFactory are null and no edit table is given.
        return getReadableDatabase().rawQueryWithFactory((db, driver, table, query) -> {
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    query.bindNull(i + 1);
                } else {
                    query.bindString(i + 1, args[i]);
                }
            }
            return new SQLiteCursor(driver, table, query);
        }, sql, null, null);
    }

    private class PushDaoImpl implements PushDao {

        @Override
        public long save(PushEntity entity) {
            ContentValues values = new ContentValues();
            // As in Room, an id of 0 means "not set": the database gives the next one.
            if (entity.getId() != 0) {
                values.put("id", entity.getId());
            }
            values.put("dataId", entity.getDataId());
            values.put("time", entity.getTime());
            // Booleans are stored as 1 or 0, and the readers test for exactly 1.
            values.put("repeat", entity.isRepeat() ? 1 : 0);
            values.put("title", entity.getTitle());
            values.put("text", entity.getText());
            values.put("contentId", entity.getContentId());
            // insertOrThrow throws when a row with the given id already exists, which is why
            // AlarmManager deletes a row before saving it again. The returned row id equals the id
            // column because that column is an INTEGER PRIMARY KEY.
            return getWritableDatabase().insertOrThrow("table_push", null, values);
        }

        @Override
        public void save(List<PushEntity> entityList) {
            SQLiteDatabase db = getWritableDatabase();
            // One transaction covers the batch: an exception from any save skips
            // setTransactionSuccessful, so endTransaction rolls back every row.
            db.beginTransaction();
            try {
                for (PushEntity entity : entityList) {
                    save(entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void delete(PushEntity entity) {
            // Rows are matched by id alone; an entity whose id is still 0 matches no row, so
            // nothing is deleted.
            getWritableDatabase().delete("table_push", "id = ?", new String[]{String.valueOf(entity.getId())});
        }

        @Override
        public void deleteAllAlarm(List<PushEntity> entityList) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (PushEntity entity : entityList) {
                    delete(entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public PushEntity query(String dataId) {
            // dataId is not unique in the schema, so only the first matching row is returned;
            // saveAlarm removes an earlier row before saving, which keeps one row per identifier.
            // A null dataId compares as NULL and matches nothing, so the result is null.
            List<PushEntity> list = queryPush(sql("SELECT * FROM table_push WHERE dataId=:dataId"), dataId);
            return list.isEmpty() ? null : list.get(0);
        }

        @Override
        public PushEntity query(int id) {
            // The id is bound as text; SQLite applies the column's INTEGER affinity before
            // comparing, so "7" matches the row with id 7.
            List<PushEntity> list = queryPush(sql("SELECT * FROM table_push WHERE id=:id"), String.valueOf(id));
            return list.isEmpty() ? null : list.get(0);
        }

        @Override
        public List<PushEntity> queryAllPush() {
            return queryPush("SELECT * FROM table_push ");
        }

        @Override
        public List<PushEntity> queryRepeatAlarm() {
            return queryPush("SELECT * FROM table_push WHERE repeat == 1 ");
        }

        @Override
        public void saveContents(List<NotificationContentEntity> entityList) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (NotificationContentEntity entity : entityList) {
                    ContentValues values = new ContentValues();
                    values.put("id", entity.getId());
                    // A content id already in the table makes insertOrThrow throw, and the
                    // transaction then drops every row of this batch.
                    db.insertOrThrow("table_content", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void deleteAllContents(List<NotificationContentEntity> entityList) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (NotificationContentEntity entity : entityList) {
                    deleteContent(entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void deleteContent(NotificationContentEntity entity) {
            getWritableDatabase().delete("table_content", "id = ?", new String[]{entity.getId()});
        }

        @Override
        public List<NotificationContentEntity> queryAllContents() {
            return queryContents("SELECT * FROM table_content");
        }

        @Override
        public NotificationContentEntity queryContent(String contentId) {
            List<NotificationContentEntity> list = queryContents(sql("SELECT * FROM table_content WHERE id = :contentId"), contentId);
            return list.isEmpty() ? null : list.get(0);
        }

        private List<PushEntity> queryPush(String sql, String... args) {
            List<PushEntity> list = new ArrayList<>();
            // try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
            // missing column.
            try (Cursor cursor = rawQuery(sql, args)) {
                while (cursor.moveToNext()) {
                    PushEntity entity = new PushEntity();
                    entity.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                    entity.setDataId(cursor.getString(cursor.getColumnIndexOrThrow("dataId")));
                    entity.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                    entity.setRepeat(cursor.getInt(cursor.getColumnIndexOrThrow("repeat")) == 1);
                    entity.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    entity.setText(cursor.getString(cursor.getColumnIndexOrThrow("text")));
                    entity.setContentId(cursor.getString(cursor.getColumnIndexOrThrow("contentId")));
                    list.add(entity);
                }
            }
            return list;
        }

        private List<NotificationContentEntity> queryContents(String sql, String... args) {
            List<NotificationContentEntity> list = new ArrayList<>();
            try (Cursor cursor = rawQuery(sql, args)) {
                while (cursor.moveToNext()) {
                    list.add(new NotificationContentEntity(cursor.getString(cursor.getColumnIndexOrThrow("id"))));
                }
            }
            return list;
        }
    }
}
