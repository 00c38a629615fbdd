/*
 * Drives the local push SDK through Robolectric: a saved push becomes a row in the push database
 * and an alarm at its time, and firing that alarm shows a notification or logs a failure.
 * Repeating rows move on a day each time they fire or are found missed at start, while one-time
 * rows are removed once shown. Saving, removing and the debug database dump all work on the
 * PushWork thread, so each step is followed by flush before anything is checked. Each test starts
 * from a fresh run of the app's onCreate, and the shared event sender is put back after each test.
 */
package com.minovex.push.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.minovex.push.R;
import com.minovex.push.analyze.LogEventSend;
import com.minovex.push.analyze.PushEvent;
import com.minovex.push.data.DataManager;
import com.minovex.push.debug.DatabaseManager;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.NotificationContentEntity;
import com.minovex.push.local.data.db.PushDao;
import com.minovex.push.local.data.db.PushDatabase;
import com.minovex.push.local.data.db.PushEntity;
import com.minovex.push.local.notification.DefaultDisplayNotification;
import com.minovex.push.notification.MinovexNotificationManager;
import com.minovex.push.thread.PushWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    /**
     * One hour in milliseconds, 3,600,000. Pushes are set an hour ahead so that none is due while
     * the test runs.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private Application app;
    /**
     * Shadow of the system AlarmManager, used to read the alarms the SDK sets and to fire them by
     * hand.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive the Application Robolectric makes for each test: run the app's start
        // again for this one.
        LocalPushSdk.isInit = false;
        // Re-runs the app's start so the SDK initialises against this test's Application and
        // re-arms whatever the database holds.
        app.onCreate();
        // Lets the start's background work finish, so no test sees a half-initialised SDK.
        flush();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // PushEvent's sender is static; tests that install a collecting lambda would otherwise
        // leak it into later tests.
        PushEvent.setEventSend(new LogEventSend());
    }

    /** Runs posted main-thread work, then waits until PushWork has run all it holds. */
    private static void flush() throws InterruptedException {
        // Idling first makes sure any work the main thread hands to PushWork is queued ahead of
        // the latch task.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch latch = new CountDownLatch(1);
        PushWork.run(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // Idling again runs results that PushWork posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PushDao dao() {
        // The database is a process-wide singleton, so rows left by one step stay visible to the
        // next.
        return PushDatabase.getInstance().getDao();
    }

    /**
     * The content id follows the identifier, so "gift" gives "c_gift", which the database test
     * looks for in the dump.
     */
    private static LocalPushData push(String identifier, long time, boolean repeat) {
        return new LocalPushData().setIdentifier(identifier).setTime(time).setRepeat(repeat)
                .setTitle("Daily gift").setText("Your gift is ready").setContentId("c_" + identifier);
    }

    @Test
    public void savedPushSetsAlarmAndShowsNotificationWhenItFires() throws Exception {
        long time = System.currentTimeMillis() + HOUR;
        LocalPushSdk.savePush(push("gift", time, false));
        flush();
        PushEntity row = dao().query("gift");
        assertNotNull(row);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is set for the exact time saved, with no rounding or offset.
        assertEquals(time, alarm.triggerAtTime);

        alarms.fireAlarm(alarm);
        flush();
        // The notification id is the row's id, so the row is read before the alarm fires and
        // deletes it.
        Notification notification = shadowOf(notificationManager).getNotification(row.getId());
        assertEquals("Daily gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your gift is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DefaultDisplayNotification.DEFAULT_CHANNEL_ID, notification.getChannelId());
        assertEquals(R.drawable.minovex_push_small_icon, notification.getSmallIcon().getResId());
        // A one-time push is gone once shown, so the next start does not set it again.
        assertNull(dao().query("gift"));
    }

    @Test
    public void repeatingPushIsReArmedAfterFiringAndMovedOnAtNextStart() throws Exception {
        long time = System.currentTimeMillis() + HOUR;
        LocalPushSdk.savePush(push("daily", time, true));
        flush();
        // Fires the alarm set for the first time, which should show it and re-arm it a day later.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        flush();
        assertEquals(1, shadowOf(notificationManager).size());
        // INTERVAL_DAY is 86,400,000 ms, so the stored time becomes time + 24 h. The same value is
        // used for the next alarm.
        assertEquals(time + AlarmManager.INTERVAL_DAY, dao().query("daily").getTime());
        assertEquals(time + AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Its time passed while the app was not running: the next start moves it a day on.
        PushEntity row = dao().query("daily");
        long missed = System.currentTimeMillis() - HOUR;
        // The row is written back with a time an hour in the past, as if the app had been closed
        // when it was due.
        dao().delete(row);
        row.setTime(missed);
        dao().save(row);
        // Clearing the flag lets onCreate run the SDK's start again, as a new process would.
        LocalPushSdk.isInit = false;
        app.onCreate();
        flush();
        // With missed = now − 1 h the row moves to now + 23 h: one day from its old time, not from
        // now.
        assertEquals(missed + AlarmManager.INTERVAL_DAY, dao().query("daily").getTime());
        // Only one alarm stands after the restart, so re-arming at start does not add a second
        // alarm for the same push.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(missed + AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void pushWithoutIdentifierIsKeptButNotShownAndLocalPushGoesOn() throws Exception {
        long time = System.currentTimeMillis() + HOUR;
        // No identifier is set, so this push cannot be looked up or removed by name.
        LocalPushSdk.savePush(new LocalPushData().setTime(time).setTitle("t").setText("x"));
        // Removing with a null identifier neither throws nor deletes the push saved without one.
        LocalPushSdk.removePush(null);
        flush();
        // The push with no identifier is still stored and armed.
        assertEquals(1, dao().queryAllPush().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(time, alarm.triggerAtTime);

        alarms.fireAlarm(alarm);
        flush();
        // Firing it logs the illegal-data message under the MinovexPush tag instead of showing
        // anything.
        assertTrue(ShadowLog.getLogsForTag("MinovexPush").stream()
                .anyMatch(log -> log.msg.equals("local push show fail, LocalPushData is illegal.")));
        assertEquals(0, shadowOf(notificationManager).size());

        LocalPushSdk.savePush(push("gift", time, false));
        flush();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        flush();
        // A valid push saved afterwards still shows, so the earlier failure did not stop local
        // push.
        assertEquals(1, shadowOf(notificationManager).size());
    }

    @Test
    public void savingAgainReplacesAndRemoveCancelsAlarmsAndRows() throws Exception {
        long time = System.currentTimeMillis() + HOUR;
        LocalPushSdk.savePush(push("a", time, false));
        // A second save with the same identifier replaces the first rather than adding a row. The
        // later time, time + 1 h, is what remains.
        LocalPushSdk.savePush(push("a", time + HOUR, false));
        LocalPushSdk.savePush(push("b", time, true));
        LocalPushSdk.savePush(push("c", time, false));
        flush();
        assertEquals(3, dao().queryAllPush().size());
        // One alarm per distinct identifier: a, b and c.
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertEquals(time + HOUR, dao().query("a").getTime());

        LocalPushSdk.removePush("a");
        flush();
        assertNull(dao().query("a"));
        // Removing "a" cancels its alarm along with its row, leaving those of b and c.
        assertEquals(2, alarms.getScheduledAlarms().size());

        LocalPushSdk.removeAllPush();
        flush();
        assertTrue(dao().queryAllPush().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void showFailsWith1002WhenPushDisabledAnd1001WithoutPermission() {
        List<Integer> codes = new ArrayList<>();
        // Collects the "code" int of each failure event, in the order the events are sent.
        PushEvent.setEventSend((eventName, bundle) -> codes.add(bundle.getInt("code")));
        LocalPushData data = push("p", System.currentTimeMillis(), false);

        DataManager.getInstance().setPushDisabled(true);
        // show is called directly on the main thread, so no flush is needed. With push disabled it
        // fails with code 1002.
        assertFalse(MinovexNotificationManager.getInstance().show(app, "local", data));
        DataManager.getInstance().setPushDisabled(false);
        shadowOf(notificationManager).setNotificationsEnabled(false);
        // Push is enabled again before notifications are turned off, so this second failure can
        // only come from the missing permission, code 1001.
        assertFalse(MinovexNotificationManager.getInstance().show(app, "local", data));

        // Exactly one event per failed call, in call order.
        assertEquals(List.of(1002, 1001), codes);
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void databaseManagerListsBothTablesAndClearsThem() throws Exception {
        LocalPushSdk.savePush(push("gift", System.currentTimeMillis() + HOUR, false));
        // Adds a content row directly on the PushWork thread so the dump has something in the
        // contents table.
        PushWork.run(() -> dao().saveContents(Collections.singletonList(new NotificationContentEntity("c_gift"))));
        AtomicReference<String> dump = new AtomicReference<>();
        // The dump is handed to the callback, and only after the database is read on PushWork, so
        // the test flushes before reading it.
        DatabaseManager.readDatabase(dump::set);
        flush();
        // The message argument prints the whole dump if the check fails.
        assertTrue(dump.get(), dump.get().contains("dataId='gift'"));
        assertTrue(dump.get(), dump.get().contains("NotificationContentEntity{id='c_gift'}"));

        // One call empties both the push table and the contents table.
        DatabaseManager.clearDatabase();
        flush();
        assertTrue(dao().queryAllPush().isEmpty());
        assertTrue(dao().queryAllContents().isEmpty());
    }
}
