/*
 * Checks the push SDK against a MockWebServer: token registration with signed headers,
 * re-registration on new tokens, the last_activity report and its retry backoff, a data message
 * shown as a notification, and disabling push. setUp starts the server through PushServer and
 * installs a dispatcher that records each request under its path and answers with the next code
 * from tokenCodes or behaviorCodes. Background work goes through TaskExecutor and
 * UserBehaviorRequestWork, and the flush helpers wait on a latch task sent through each. tearDown
 * flushes both, shuts the server down and clears sInitialized.
 */
package com.minovex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.minovex.push.data.DataManager;
import com.minovex.push.service.MinovexPushService;
import com.minovex.push.userbehavior.UserBehaviorRequestWork;
import com.minovex.push.util.MD5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import executor.TaskExecutor;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Path of the token registration; every other path is counted as a behavior report.
     */
    private static final String TOKEN_REGISTER = "/hermes/v1/token_register";
    private static final String PUSH_RECEIVED = "/track/v1/push-received";

    private MockWebServer server;
    /**
     * The dispatcher appends on the server's thread while the test thread reads, hence
     * copy-on-write lists.
     */
    private final List<RecordedRequest> tokenRegisters = new CopyOnWriteArrayList<>();
    private final List<RecordedRequest> pushReceived = new CopyOnWriteArrayList<>();
    /** Response codes to give in turn per path; the last one repeats. */
    private volatile int[] tokenCodes = {200};
    /**
     * A test sets its codes before the first request; volatile makes the new array visible to the
     * server thread.
     */
    private volatile int[] behaviorCodes = {200};

    @Before
    public void setUp() throws Exception {
        server = PushServer.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path other than TOKEN_REGISTER is recorded in pushReceived.
                List<RecordedRequest> list = request.getPath().equals(TOKEN_REGISTER) ? tokenRegisters : pushReceived;
                int[] codes = list == tokenRegisters ? tokenCodes : behaviorCodes;
                list.add(request);
                // The code index is min(requests so far, codes) - 1. With {500, 200}, request 1
                // gets 500, request 2 gets 200, and request 3 gets min(3, 2) - 1 = 1, so 200
                // again.
                return new MockResponse().setResponseCode(codes[Math.min(list.size(), codes.length) - 1]).setBody("{}");
            }
        });
        // The app start (DelegateApplication) has run PushSdk.init; the token comes on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // Requests still on their way end before the server does.
        flushTaskExecutor();
        // Both work queues are flushed before shutdown so no request reaches a closed server.
        flushBehaviorWork();
        server.shutdown();
        // The next test's app start inits the push SDK anew.
        setInitialized(false);
    }

    private static void setInitialized(boolean value) throws Exception {
        // sInitialized is private, so it is set by reflection.
        Field initialized = PushSdk.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        initialized.set(null, value);
    }

    @Test
    public void startPostsTokenWithLuidAndLastActivity() throws Exception {
        PushSdk.setLuid("luid-1");
        // Setting the luid leads to both a token registration and a last_activity report.
        await(() -> tokenRegisters.size() == 1 && pushReceived.size() == 1);

        RecordedRequest request = tokenRegisters.get(0);
        String body = request.getBody().readUtf8();
        JSONObject json = new JSONObject(body);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), json.getString("token"));
        assertEquals("luid-1", json.getString("luid"));
        assertEquals("demo-production", request.getHeader("production-id"));
        assertEquals("demo-api-key", request.getHeader("hermes-api-key"));
        // The signature is checked by recomputing MD5 over the body, the test secret and the
        // request's own timestamp header.
        assertEquals(MD5Util.encode(body + "demo-secret" + request.getHeader("hermes-req-ts")),
                request.getHeader("hermes-sign"));

        JSONObject report = new JSONObject(pushReceived.get(0).getBody().readUtf8());
        assertEquals("last_activity", report.getString("type"));
        assertEquals("luid-1", report.getString("luid"));
        assertEquals("1.0.0", pushReceived.get(0).getHeader("sdk_version"));
    }

    @Test
    public void newTokenReRegistersAFailedOrChangedTokenOnly() throws Exception {
        // The first registration fails with 500 and later ones succeed.
        tokenCodes = new int[]{500, 200};
        PushSdk.setLuid("luid-1");
        await(() -> tokenRegisters.size() == 1);
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        // The failed post was not saved, so the same token is posted again; then it is not.
        newToken(token);
        await(() -> tokenRegisters.size() == 2);
        newToken(token);
        // After the flush the count is still 2, so the second newToken with the same, now saved,
        // token posted nothing.
        flushTaskExecutor();
        assertEquals(2, tokenRegisters.size());

        newToken("token-2");
        await(() -> tokenRegisters.size() == 3);
        assertEquals("token-2", new JSONObject(tokenRegisters.get(2).getBody().readUtf8()).getString("token"));

        // Before the push SDK's init a new token is only logged.
        setInitialized(false);
        newToken("token-3");
        // The flush lets any work started by the new token run before the count is checked.
        flushTaskExecutor();
        assertEquals(3, tokenRegisters.size());
    }

    @Test
    public void lastActivityRetriesWithBackoffUpToFiveTimes() throws Exception {
        behaviorCodes = new int[]{500};
        PushSdk.setLuid("luid-1");
        await(() -> pushReceived.size() == 1);
        // Retries wait 2, 4, 8, 16 and 32 seconds.
        for (int retry = 1; retry <= 5; retry++) {
            // Retry r waits 1000 << r ms: r = 1 gives 2000, and r = 5 gives 32000.
            int expected = retry + 1;
            long wait = 1000L << retry;
            awaitQueued();
            // Idling 1 ms short of the wait and flushing shows the retry has not yet been sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait - 1));
            flushBehaviorWork();
            assertEquals(retry, pushReceived.size());
            // The last millisecond makes the retry due, and it posts request number retry + 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            await(() -> pushReceived.size() == expected);
        }
        awaitQueued();
        // After the fifth retry, six requests in all, five more minutes bring no further post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        flushBehaviorWork();
        assertEquals(6, pushReceived.size());
    }

    @Test
    public void messageIsShownAsNotification() {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", "Hello").putExtra("text", "A new level is open");
        // The service gets a messaging intent carrying the title and text extras and is driven
        // through create and startCommand.
        Robolectric.buildService(MinovexPushService.class, intent).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Hello", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new level is open", notifications.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void disabledPushDeletesTokenAndPostsNothing() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        PushSdk.disablePush();
        flushTaskExecutor();
        assertFalse(DataManager.getInstance().isEnablePush());
        // Disabling deletes the token, so getToken then yields a different value.
        assertNotEquals(token, FirebaseMessaging.getInstance().getToken().getResult());

        PushSdk.setLuid("luid-1");
        newToken("token-2");
        flushTaskExecutor();
        // With push disabled, neither the luid nor a new token causes a registration.
        assertTrue(tokenRegisters.isEmpty());
    }

    private static void newToken(String token) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        // Each call builds a new service instance and delivers the intent through startCommand.
        Robolectric.buildService(MinovexPushService.class, intent).create().startCommand(0, 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline of 10 s; unlike AdTestSupport.await it does not idle the main
        // looper, so it waits only on work running on other threads.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until a failed report has posted its retry step to the main looper, and runs it. */
    private static void awaitQueued() throws InterruptedException {
        // Lets the failed report finish on its worker before the main looper runs what it posted.
        flushBehaviorWork();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void flushTaskExecutor() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Sends a countdown through TaskExecutor and fails the test if it has not run within 10 s.
        TaskExecutor.execute(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    private static void flushBehaviorWork() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Same wait, through UserBehaviorRequestWork instead.
        UserBehaviorRequestWork.run(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }
}
