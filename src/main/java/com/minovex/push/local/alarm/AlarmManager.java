package com.minovex.push.local.alarm;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.PushDao;
import com.minovex.push.local.data.db.PushDatabase;
import com.minovex.push.local.data.db.PushEntity;
import com.minovex.push.notification.MinovexNotificationManager;
import com.minovex.push.util.PushLogUtil;

import java.util.List;

/**
 * Keeps the local pushes in the database and one system alarm per push, keyed by the push's
 * database id; AlarmReceiver hands a fired alarm back to onAlarm. Called on the PushWork thread.
 */
public class AlarmManager {
    static final String EXTRA_PUSH_ID = "minovex_local_push_id";
    /**
     * A repeating push comes again a day later.
     */
    private static final long REPEAT_INTERVAL = android.app.AlarmManager.INTERVAL_DAY;

    private static class AlarmManagerHelper {
        private static final AlarmManager instance = new AlarmManager();
    }

    public static AlarmManager getInstance() {
        return AlarmManagerHelper.instance;
    }

    private Application application;
    private PushDatabase pushDatabase;

    public void init(Application application, PushDatabase pushDatabase) {
        this.application = application;
        this.pushDatabase = pushDatabase;
    }

    /**
     * A push saved again under the same identifier replaces the earlier one.
     */
    public void saveAlarm(LocalPushData localPushData) {
        PushDao dao = pushDatabase.getDao();
        PushEntity entity = localPushData.getPushEntity();
        PushEntity old = dao.query(entity.getDataId());
        if (old != null) {
            cancelAlarm(old);
            dao.delete(old);
        }
        entity.setId((int) dao.save(entity));
        setAlarm(entity);
        PushLogUtil.log("local push saved: " + entity);
    }

    public void removeAlarm(String identifier) {
        PushDao dao = pushDatabase.getDao();
        PushEntity entity = dao.query(identifier);
        if (entity == null) {
            return;
        }
        cancelAlarm(entity);
        dao.delete(entity);
    }

    public void removeAllAlarm() {
        PushDao dao = pushDatabase.getDao();
        List<PushEntity> entityList = dao.queryAllPush();
        for (PushEntity entity : entityList) {
            cancelAlarm(entity);
        }
        dao.deleteAllAlarm(entityList);
    }

    /**
     * Moves each repeating push whose time has passed to its next time.
     */
    public void updateRepeatAlarm() {
        PushDao dao = pushDatabase.getDao();
        for (PushEntity entity : dao.queryRepeatAlarm()) {
            if (entity.getTime() <= System.currentTimeMillis()) {
                moveToNextTime(dao, entity);
            }
        }
    }

    /**
     * Sets the alarm of every stored push; one whose time has passed fires at once.
     */
    public void setAllAlarm() {
        for (PushEntity entity : pushDatabase.getDao().queryAllPush()) {
            setAlarm(entity);
        }
    }

    /**
     * Shows the push whose alarm fired, then re-arms it when it repeats, else removes it.
     */
    void onAlarm(int id) {
        PushDao dao = pushDatabase.getDao();
        PushEntity entity = dao.query(id);
        if (entity == null) {
            PushLogUtil.log("local push alarm fired, push not found, id:" + id);
            return;
        }
        MinovexNotificationManager.getInstance().show(application, "local", new LocalPushData(entity));
        if (entity.isRepeat()) {
            moveToNextTime(dao, entity);
            setAlarm(entity);
        } else {
            dao.delete(entity);
        }
    }

    private void moveToNextTime(PushDao dao, PushEntity entity) {
        long now = System.currentTimeMillis();
        long time = entity.getTime();
        do {
            time += REPEAT_INTERVAL;
        } while (time <= now);
        entity.setTime(time);
        // PushDao has no update: the row is written again under the same id.
        dao.delete(entity);
        dao.save(entity);
    }

    private void setAlarm(PushEntity entity) {
        systemAlarmManager().set(android.app.AlarmManager.RTC_WAKEUP, entity.getTime(), pendingIntent(entity));
    }

    private void cancelAlarm(PushEntity entity) {
        PendingIntent pendingIntent = pendingIntent(entity);
        systemAlarmManager().cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private android.app.AlarmManager systemAlarmManager() {
        return (android.app.AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent pendingIntent(PushEntity entity) {
        Intent intent = new Intent(application, AlarmReceiver.class);
        intent.putExtra(EXTRA_PUSH_ID, entity.getId());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(application, entity.getId(), intent, flags);
    }
}
