package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdSdkStartTest {

    @Before
    public void launch() throws Exception {
        AdTestSupport.relaunch();
    }

    private static boolean initSucceeded() {
        return ShadowLog.getLogsForTag("ADSDK.Bootstrap").stream()
                .anyMatch(item -> item.msg.equals("ad sdk init success"));
    }

    @Test
    public void startReachesOnSuccessAfterFirstActivityWithAssetPlacements() throws Exception {
        // The provider started the SDK: the local config is loaded in the background.
        AdTestSupport.await("placements", () -> DataRepository.get().getPlacementAdUnit("rewarded_video") != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(initSucceeded());
        AdTestSupport.Events events = new AdTestSupport.Events();
        Stats.setEventListener(events);

        Robolectric.buildActivity(Activity.class).create();

        AdTestSupport.await("init success", AdSdkStartTest::initSucceeded);
        assertEquals("global-1", DataRepository.get().getConfigId());
        assertEquals(AdType.INTERSTITIAL, DataRepository.get().getPlacementAdUnit("interstitial").getAdType());
        assertEquals(AdType.BANNER, DataRepository.get().getPlacementAdUnit("banner").getAdType());
        AdTestSupport.await("core init event", () -> events.has("adsdk_core_init"));
        assertNotNull(events.last("adsdk_core_init"));
    }
}
