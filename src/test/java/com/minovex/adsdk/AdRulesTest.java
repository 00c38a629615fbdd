/*
 * Robolectric tests of the ad SDK's rules. Each test restarts the SDK with AdTestSupport.launch
 * and records events through Stats. Shown ads are closed by clicking the view described "close
 * ad". Waits use AdTestSupport.await until a condition holds. The tests check that loads issued
 * before init are replayed after it, that shows are throttled per placement, and that revenue
 * crosses LTV thresholds once while the total survives a restart.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.ltv.LTVManager;
import com.minovex.adsdk.utils.ConfigUtils;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The rules the ad jobs rest on: the show throttle, loads queued before init, LTV thresholds.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * Collects every event sent through Stats so tests can check has and count.
     */
    private final AdTestSupport.Events events = new AdTestSupport.Events();

    @Before
    public void setUp() throws Exception {
        // Relaunching before each test and resetting the listener keeps events from earlier tests
        // out of this one.
        AdTestSupport.launch();
        Stats.setEventListener(events);
    }

    /**
     * Precondition: an ad is on screen; with none, found is empty and get(0) throws. Idling first
     * lets the ad view attach, and idling after lets the close callbacks run.
     */
    private static void closeShownAd(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "close ad", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void loadAndAwait(String placementId) throws InterruptedException {
        MinovexMixer.get().load(placementId);
        AdTestSupport.await(placementId + " ready", () -> MinovexAd.isReady(placementId, "test", "check"));
    }

    @Test
    public void loadBeforeInitIsReplayedAfterInitAndUnknownPlacementOnlyLogs() throws Exception {
        // No activity is open yet, so the SDK has not reported init and both loads must be held.
        MinovexMixer.get().load("rewarded_video");
        MinovexMixer.get().load("no_such_placement");
        // The sleep and idle give any pending work time to run, so the false check shows the load
        // was held, not merely slow.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MinovexAd.isReady("rewarded_video", "test", "check"));

        // Opening the first activity makes the SDK report init success, which replays the held
        // rewarded_video load.
        AdTestSupport.openActivity();

        AdTestSupport.await("replayed load", () -> MinovexAd.isReady("rewarded_video", "test", "check"));
        // An unknown placement only logs; the show below returns an empty ad unit id instead of
        // throwing.
        assertTrue(ShadowLog.getLogsForTag("ADSDK.Mixer").stream()
                .anyMatch(item -> item.msg.contains("not find config for placementId  : no_such_placement")));
        assertEquals("", MinovexMixer.get().show("no_such_placement", "test", "s").getAdUnitId());
    }

    @Test
    public void showIsThrottledPerPlacement() throws Exception {
        Activity activity = AdTestSupport.openActivity();
        loadAndAwait("rewarded_video");
        loadAndAwait("interstitial");

        assertEquals("global_rewarded_unit", MinovexMixer.get().show("rewarded_video", "a", "1").getAdUnitId());
        closeShownAd(activity);
        // Closing the ad starts a reload; waiting for it makes the refusal below come from the
        // throttle, not from a missing ad.
        AdTestSupport.await("reload", () -> MinovexAd.isReady("rewarded_video", "test", "check"));

        // Within a second of the last show: refused, though an ad is ready.
        assertEquals("", MinovexMixer.get().show("rewarded_video", "a", "2").getAdUnitId());
        // Another placement has its own window.
        assertEquals("global_inter_unit", MinovexMixer.get().show("interstitial", "b", "3").getAdUnitId());
        closeShownAd(activity);
        // 1010 ms passes the one-second window with a 10 ms margin, so the next rewarded show is
        // allowed.
        Thread.sleep(1010);
        assertEquals("global_rewarded_unit", MinovexMixer.get().show("rewarded_video", "a", "4").getAdUnitId());
    }

    @Test
    public void revenueReachesLtvThresholdsOnceAndTotalSurvivesRestart() throws Exception {
        // The controller is kept so the test can pause, stop and destroy this activity itself.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Loads are issued only after init has succeeded.
        AdTestSupport.await("init success", AdTestSupport::initSucceeded);
        Activity activity = controller.get();
        loadAndAwait("rewarded_video");
        loadAndAwait("interstitial");
        loadAndAwait("banner");

        // Each impression of the MAX stand-in pays 0.01 USD; the UAC asks for 0.02 on day 0
        // (task "20") and reports every 0.03.
        MinovexMixer.get().show("rewarded_video", "a", "1");
        closeShownAd(activity);
        MinovexMixer.get().show("interstitial", "b", "2");
        closeShownAd(activity);
        // Two impressions at 0.01 give 0.02, which meets the day-0 target of 0.02, so
        // grt_25_adsvalue_20 fires. At 0.02 the every-0.03 report is not yet due.
        AdTestSupport.await("daily task", () -> events.has("grt_25_adsvalue_20"));
        assertFalse(events.has("grt_30_adsvalue_300"));
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        // The banner impression adds 0.01, making 0.03, which meets the repeat threshold.
        MinovexMixer.get().showBanner("banner", container, "home");
        AdTestSupport.await("repeat task", () -> events.has("grt_30_adsvalue_300"));
        assertEquals(0.03, LTVManager.get().getLtv(), 1e-9);

        // Leaving the activity saves the session's LTV.
        controller.pause();
        // Pausing writes the session's LTV, so the stored total reads "0.03".
        AdTestSupport.await("ltv saved", () -> "0.03".equals(ConfigUtils.getTotalLTV(activity)));
        controller.stop().destroy();

        // Relaunching acts as an app restart; the new listener catches only events sent after it.
        AdTestSupport.launch();
        AdTestSupport.Events next = new AdTestSupport.Events();
        Stats.setEventListener(next);
        Activity second = AdTestSupport.openActivity();
        // The LTV starts from the stored 0.03 rather than zero.
        assertEquals(0.03, LTVManager.get().getLtv(), 1e-9);
        loadAndAwait("rewarded_video");
        MinovexMixer.get().show("rewarded_video", "a", "5");
        closeShownAd(second);
        // One more impression at 0.01 raises the total to 0.04.
        AdTestSupport.await("ltv raised", () -> Math.abs(LTVManager.get().getLtv() - 0.04) < 1e-9);
        // Gives late events time to arrive before counting them.
        Thread.sleep(200);
        assertEquals(1, events.count("grt_25_adsvalue_20"));
        // The restored total already met the day-0 target, so the event is not sent again after
        // the restart.
        assertFalse(next.has("grt_25_adsvalue_20"));
    }
}
