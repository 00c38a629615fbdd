/*
 * Debug helpers that dump or wipe the push database's alarm and notification-content tables, each
 * wrapping its DAO work in a task passed to PushWork.run. Reading lists each PushEntity and then
 * each NotificationContentEntity into one text report and hands it to a DataProvider callback,
 * while clearing deletes the entities each query-all call returns.
 */
package com.minovex.push.debug;

import com.minovex.push.local.data.db.NotificationContentEntity;
import com.minovex.push.local.data.db.PushDao;
import com.minovex.push.local.data.db.PushDatabase;
import com.minovex.push.local.data.db.PushEntity;
import com.minovex.push.thread.PushWork;

import java.util.List;

public class DatabaseManager {
    public static void readDatabase(DataProvider dataProvider) {
        PushWork.run(() -> {
            PushDao dao = PushDatabase.getInstance().getDao();
            List<PushEntity> pushEntities = dao.queryAllPush();
            StringBuilder sb = new StringBuilder();
            sb.append("PushEntity = ").append("\n");
            for (PushEntity pushEntity : pushEntities) {
                sb.append(pushEntity).append("\n");
            }
            List<NotificationContentEntity> contentEntities = dao.queryAllContents();
            sb.append("NotificationContentEntities = ").append("\n");
            for (NotificationContentEntity contentEntity : contentEntities) {
                sb.append(contentEntity).append("\n");
            }
            // Called from inside the PushWork task, so the report arrives on whichever thread runs
            // that task.
            dataProvider.onReadFinish(sb.toString());
        });
    }

    public static void clearDatabase() {
        PushWork.run(() -> {
            PushDao dao = PushDatabase.getInstance().getDao();
            List<PushEntity> pushEntities = dao.queryAllPush();
            // Deletion takes the list just queried rather than clearing the table outright, so an
            // empty query deletes nothing.
            dao.deleteAllAlarm(pushEntities);

            List<NotificationContentEntity> contentEntities = dao.queryAllContents();
            dao.deleteAllContents(contentEntities);
        });
    }

    public interface DataProvider {
        void onReadFinish(String content);
    }
}
