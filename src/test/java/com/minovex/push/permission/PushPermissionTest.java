/*
 * Runs the notification-permission flow as a game would. The game's activity calls
 * PermissionManager, which answers at once if POST_NOTIFICATIONS is held and otherwise starts
 * PushPermissionActivity. On that screen, confirm asks the system for the permission and cancel
 * closes it. The test taps its buttons, delivers the system's answer by hand, and checks the
 * status or error given to the callback and the analytics events sent on the way. Each answer is
 * checked only after the controller destroys the screen.
 */
package com.minovex.push.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.minovex.push.R;
import com.minovex.push.analyze.LogEventSend;
import com.minovex.push.analyze.PushEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import ka.PermissionConfig;
import ka.PermissionManager;

@RunWith(RobolectricTestRunner.class)
public class PushPermissionTest {
    /**
     * Each event is recorded as "type=value", so a whole sequence can be compared as one list.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Holds status ints and Throwables together, so one list shows both order and kind of each
     * answer.
     */
    private final List<Object> results = new ArrayList<>();
    private Activity game;

    private final OnPushPermissionCallback callback = new OnPushPermissionCallback() {
        @Override
        public void onResult(int status) {
            results.add(status);
        }

        @Override
        public void onError(Throwable t) {
            results.add(t);
        }
    };

    @Before
    public void setUp() {
        // Uses the bundle's "action" if present, else its "result", else −1. A confirm tap gives
        // "permission_guide_btn=1".
        PushEvent.setEventSend((name, bundle) ->
                events.add(bundle.getString("type") + "=" + bundle.getInt("action", bundle.getInt("result", -1))));
        // A plain, fully started activity stands in for the game that asks for the permission.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The event sender is static; restoring the log sender keeps this test's collector out of
        // other tests.
        PushEvent.setEventSend(new LogEventSend());
    }

    /** Asks as the game does and lets the host start the screen it asked for. */
    private ActivityController<PushPermissionActivity> open(PermissionConfig config) {
        // Starting the screen is only recorded by Robolectric, so the test reads the intent and
        // builds the activity itself.
        PermissionManager.getInstance().requestPermission(game, config, callback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PushPermissionActivity.class.getName(), intent.getComponent().getClassName());
        // The host starts only a screen that the manifest declares.
        assertNotNull(game.getPackageManager().resolveActivity(intent, 0));
        // Built from the very intent the manager sent, so whatever it carries reaches the screen.
        return Robolectric.buildActivity(PushPermissionActivity.class, intent).setup();
    }

    private void answer(PushPermissionActivity screen, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Asserts the first requested permission is the notification one.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        if (grant) {
            // The app's permission state is set to match the answer before that answer is
            // delivered.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void confirmGrantedGivesAllowAndCloses() {
        ActivityController<PushPermissionActivity> controller = open(new PermissionConfig());
        PushPermissionActivity screen = controller.get();
        // The manifest's dialog theme shows the guide as a floating dialog.
        assertTrue(screen.getWindow().isFloating());
        // Confirm should make the screen ask the system for the permission.
        screen.findViewById(R.id.push_permission_confirm).performClick();
        answer(screen, true);
        assertTrue(screen.isFinishing());
        // Destroying the screen ends its lifecycle before the answers are checked.
        controller.pause().stop().destroy();

        // One event for the button, then one for the system's answer, with value 1 for allow.
        assertEquals(List.of("permission_guide_btn=1", "permission_result=1"), events);
        assertEquals(List.of(OnPushPermissionCallback.STATUS_ALLOW), results);
    }

    @Test
    public void turningThePhoneKeepsTheScreenAndTheAnswer() {
        ActivityController<PushPermissionActivity> controller = open(new PermissionConfig());
        PushPermissionActivity screen = controller.get();
        // Switches the emulated device to landscape.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The controller keeps the same instance through the orientation change.
        assertSame(screen, controller.get());
        // A language change makes the screen anew; only the new one answers, when it closes.
        RuntimeEnvironment.setQualifiers("+fr");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // A locale change makes the controller create a new instance.
        assertNotSame(screen, controller.get());
        // The replaced screen reported nothing to the callback.
        assertTrue(results.isEmpty());
        screen = controller.get();
        screen.findViewById(R.id.push_permission_confirm).performClick();
        answer(screen, true);
        controller.pause().stop().destroy();

        assertEquals(List.of("permission_guide_btn=1", "permission_result=1"), events);
        assertEquals(List.of(OnPushPermissionCallback.STATUS_ALLOW), results);
    }

    @Test
    public void refusedGivesRefuseAndOtherRequestCodesAreIgnored() {
        ActivityController<PushPermissionActivity> controller = open(new PermissionConfig());
        PushPermissionActivity screen = controller.get();
        screen.findViewById(R.id.push_permission_confirm).performClick();
        // An answer for another request code and permission leaves the screen open and sends no
        // event.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(screen.isFinishing());

        answer(screen, false);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();

        // A denial gives result 0 after the confirm tap.
        assertEquals(List.of("permission_guide_btn=1", "permission_result=0"), events);
        assertEquals(List.of(OnPushPermissionCallback.STATUS_REFUSE), results);
    }

    @Test
    public void cancelClosesAndReportsCancelOnce() {
        ActivityController<PushPermissionActivity> controller = open(new PermissionConfig());
        PushPermissionActivity screen = controller.get();
        screen.findViewById(R.id.push_permission_cancel).performClick();
        assertTrue(screen.isFinishing());
        // Cancel closes the screen without ever asking the system.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        controller.pause().stop().destroy();

        // Cancel sends only the button event, with value 0.
        assertEquals(List.of("permission_guide_btn=0"), events);
        assertEquals(List.of(OnPushPermissionCallback.STATUS_REFUSE), results);
    }

    @Test
    public void permissionAlreadyHeldAnswersAtOnceWithoutScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the permission already granted, the manager answers synchronously.
        PermissionManager.getInstance().requestPermission(game, new PermissionConfig(), callback);

        assertEquals(List.of(OnPushPermissionCallback.STATUS_HAD), results);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void layoutWithoutConfirmViewReportsError() {
        ActivityController<PushPermissionActivity> controller = open(new PermissionConfig() {
            @Override
            public int getLayoutId() {
                // Swaps in a layout that the screen cannot use as the guide.
                return R.layout.activity_push_permission;
            }
        });
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        assertEquals(1, results.size());
        // The failure reaches the callback as an IllegalArgumentException and no status is
        // reported.
        assertTrue(results.get(0) instanceof IllegalArgumentException);
        // No button was tapped and nothing was asked, so no event is sent.
        assertTrue(events.isEmpty());
    }
}
