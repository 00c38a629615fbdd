/*
 * Drives loads and shows through MinovexMixer and MinovexAd after a full start, and checks what
 * the host sees. That includes listener calls recorded in order as strings, views added to the
 * activity, and the events Stats sends into an Events recorder. Each test pins the sample number
 * in shared preferences before start so sampling is fixed. It then loads a placement and waits
 * until it is ready before showing it. Ad views are found by content description in the activity's
 * window and clicked to drive the click and close callbacks.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 3 to 6: load and show through MinovexMixer down to the MAX stand-in, the ad events, LTV and
 * the APS pre-bid.
 */
@RunWith(RobolectricTestRunner.class)
public class AdShowTest {

    /**
     * Registered with Stats only after start in startWithSampleNumber, since setUp's reset cleared
     * the listener.
     */
    private final AdTestSupport.Events events = new AdTestSupport.Events();
    /**
     * One entry per listener callback, compared whole with List.of so both order and count are
     * checked.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Records each callback as its kind plus the ad unit id, for example "show
     * global_rewarded_unit".
     */
    private final IADListener listener = new IADListener() {
        @Override
        public void onADShow(String adUnitId) {
            calls.add("show " + adUnitId);
        }

        @Override
        public void onADClick(String adUnitId) {
            calls.add("click " + adUnitId);
        }

        @Override
        public void onADClose(String adUnitId) {
            calls.add("close " + adUnitId);
        }

        @Override
        public void onShowError(String adUnitId, AdError adError) {
            calls.add("error " + adUnitId);
        }

        @Override
        public void onRewardedVideoCompleted(String adUnitId) {
            calls.add("reward " + adUnitId);
        }
    };

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetProcessMemory();
    }

    /**
     * Starts the SDK, with the device's sample number pinned (0 to 9999).
     */
    private Activity startWithSampleNumber(int sampleNumber) throws Exception {
        // The stored value is the current UTC date string joined to the number by an underscore;
        // it is written before start so the sampling reads it.
        SharedProxy.getAdSdkSharedProxy(RuntimeEnvironment.getApplication())
                .setString("adsdk_sample_random_number", DateUtils.getUTCDate() + "_" + sampleNumber);
        AdTestSupport.start();
        Stats.setEventListener(events);
        // resetProcessMemory leaves this false, so it is switched on for the ad_impression checks.
        Stats.setStatsAdImpression(true);
        return AdTestSupport.openActivity();
    }

    /**
     * Searches the whole decor view by content description and returns the first match, or null
     * when none is found, which lets a test assert that a view is gone.
     */
    private static View findByDescription(Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    private void loadAndAwait(String placementId) throws InterruptedException {
        MinovexMixer.get().load(placementId);
        // Polled with a fixed position and show id until the load has filled.
        AdTestSupport.await(placementId + " ready", () -> MinovexAd.isReady(placementId, "test", "ready-check"));
    }

    @Test
    public void rewardedShowRewardsTheGameAndReloadsAfterClose() throws Exception {
        Activity activity = startWithSampleNumber(0);
        MinovexAd.registerListener("rewarded_video", listener);
        loadAndAwait("rewarded_video");

        // The position and show id given here come back in the adsdk_ad_show event checked below.
        AdUnitInfo info = MinovexMixer.get().show("rewarded_video", "level_end", "show-1");

        assertEquals("global_rewarded_unit", info.getAdUnitId());
        // Runs the main-looper work posted by the show, which puts the ad view into the window.
        shadowOf(Looper.getMainLooper()).idle();
        findByDescription(activity, "close ad").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reward arrives between show and close, before the close callback.
        assertEquals(List.of("show global_rewarded_unit", "reward global_rewarded_unit", "close global_rewarded_unit"), calls);
        // Closing removes the ad view from the window.
        assertNull(findByDescription(activity, "close ad"));
        // The close loads the next ad.
        AdTestSupport.await("reload", () -> MinovexAd.isValid("rewarded_video", "test").getAdUnitId().equals("global_rewarded_unit"));
        AdTestSupport.await("events", () -> events.has("adsdk_ad_close") && events.has("ad_impression"));
        // Each event must appear at least once; the loop message names the missing one.
        for (String event : new String[]{"adsdk_ad_request", "adsdk_ad_fill", "adsdk_ad_show", "adsdk_show_callback_received",
                "adsdk_rewarded_callback_received", "adsdk_ad_close", "ad_impression"}) {
            assertTrue(event, events.has(event));
        }
        assertEquals("level_end", events.last("adsdk_ad_show").getString("position"));
        assertEquals("show-1", events.last("adsdk_ad_show").getString("ad_show_id"));
        assertEquals("AppLovin", events.last("adsdk_show_callback_received").getString("secondary_network"));
        // The impression value is compared with a 1e-9 tolerance because it is a double.
        assertEquals(0.01, events.last("ad_impression").getDouble("value"), 1e-9);
    }

    @Test
    public void interstitialCarriesApsBidAndSendsShowEventsUnsampled() throws Exception {
        // 9999 is outside the interstitial's default sample (2000), inside the rewarded one's (10000).
        Activity activity = startWithSampleNumber(9999);
        MinovexAd.registerListener("interstitial", listener);
        // With mute on, the shown interstitial view carries the "ad muted" description that is
        // looked up below.
        MinovexAd.muteAd(true);
        loadAndAwait("interstitial");
        loadAndAwait("rewarded_video");

        assertEquals("global_inter_unit", MinovexMixer.get().show("interstitial", "menu", "show-2").getAdUnitId());
        shadowOf(Looper.getMainLooper()).idle();
        View ad = findByDescription(activity, "ad muted");
        // Clicking the ad view itself produces the click callback and adsdk_ad_click.
        ad.performClick();
        findByDescription(activity, "close ad").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("show global_inter_unit", "click global_inter_unit", "close global_inter_unit"), calls);
        AdTestSupport.await("events", () -> events.has("adsdk_ad_close"));
        // The APS bid went with the MAX request and won it.
        assertEquals("APS", events.last("adsdk_show_callback_received").getString("secondary_network"));
        assertTrue(events.has("adsdk_ad_click"));
        // At sample 9999 only the rewarded request passes sampling, so exactly one request event
        // exists. The interstitial's show and click events still arrive.
        Bundle request = events.last("adsdk_ad_request");
        assertEquals("global_rewarded_unit", request.getString("ad_unit_id"));
        assertEquals(1, events.count("adsdk_ad_request"));
    }

    @Test
    public void bannerGoesIntoContainerAndDestroyRemovesIt() throws Exception {
        Activity activity = startWithSampleNumber(0);
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        loadAndAwait("banner");

        assertEquals("global_banner_unit", MinovexMixer.get().showBanner("banner", container, "home").getAdUnitId());
        assertEquals(1, container.getChildCount());
        // The banner view's content description names its unit.
        assertEquals("banner global_banner_unit", container.getChildAt(0).getContentDescription());
        // The banner's APS bid went with its MAX request.
        AdTestSupport.await("fill event", () -> events.has("adsdk_ad_fill"));
        assertEquals("APS", events.last("adsdk_ad_fill").getString("secondary_network"));

        // Destroying the placement removes the banner view from the container and leaves nothing
        // ready.
        MinovexAd.destroy("banner");
        assertEquals(0, container.getChildCount());
        assertFalse(MinovexAd.isReady("banner", "home", "show-3"));
    }
}
