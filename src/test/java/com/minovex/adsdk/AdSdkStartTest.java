/*
 * Checks how the ad SDK starts and which config it picks. Each test clears the process statics,
 * attaches the content provider through AdTestSupport and reads the chosen config back from
 * DataRepository. Local-config cases vary the SIM country, debug RAM, app version, a debug config
 * path or a file left in the files dir. Remote-config cases serve adconfig.json and uac.json from
 * a temporary folder through AdConfigServer on a fixed port, then relaunch to see the stored copy
 * used. tearDown stops the server so a later test can bind the same port again.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.mediation.MediationConfigRepository;
import com.minovex.adsdk.utils.ConfigUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdConfigServer;

/**
 * Job 1 (start from the provider, local config) and job 2 (remote config).
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkStartTest {

    /**
     * Fixed port, so only one server can run at a time; tearDown stops each one before the next
     * test.
     */
    private static final int SERVER_PORT = 18431;

    @Rule
    public TemporaryFolder serverDir = new TemporaryFolder();

    /**
     * Stays null unless startServer ran in this test; tearDown checks for that.
     */
    private AdConfigServer server;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears the statics a previous test left in this JVM. Files and shared preferences are
        // not touched, so anything a test writes to the files dir beforehand survives the next
        // launch.
        AdTestSupport.resetProcessMemory();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Writes both bodies into a minovex-game folder under the temporary root and serves that root.
     * TemporaryFolder.newFolder throws if the folder already exists, so a test can call this only
     * once.
     */
    private void startServer(String adConfig, String uac) throws Exception {
        File dir = serverDir.newFolder("minovex-game");
        Files.write(new File(dir, "adconfig.json").toPath(), adConfig.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "uac.json").toPath(), uac.getBytes(StandardCharsets.UTF_8));
        server = new AdConfigServer(serverDir.getRoot());
        server.start(SERVER_PORT);
    }

    /**
     * Reads a bundled asset under adsdk/ as UTF-8; for example, asset("ad_config_global.json")
     * opens adsdk/ad_config_global.json.
     */
    private String asset(String name) throws Exception {
        return new String(app.getAssets().open("adsdk/" + name).readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * The id in a downloaded file once it is written whole, else null.
     */
    private static String savedId(String path, String key) {
        // A missing file, or one cut off mid-write, fails to parse and lands in the catch. An
        // await on this therefore keeps polling instead of failing.
        try {
            // optString gives an empty string when the key is absent, which never equals an
            // expected id.
            return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).optString(key);
        } catch (Exception e) {
            return null;
        }
    }

    private void setSimCountry(String country) {
        // Robolectric's TelephonyManager shadow lets the SIM country be set; configChosenFor uses
        // this to steer the domain choice.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    @Test
    public void startReachesOnSuccessAfterFirstActivityWithAssetPlacements() throws Exception {
        // The provider starts with the local config, but no activity exists yet.
        AdTestSupport.launch();
        // The main looper is drained first, so the assertion shows that init stays unfinished
        // without an activity rather than merely not yet run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdTestSupport.initSucceeded());
        AdTestSupport.Events events = new AdTestSupport.Events();
        // Registered after launch because launch's resetProcessMemory sets Stats.sEventListener
        // back to null.
        Stats.setEventListener(events);

        AdTestSupport.openActivity();

        // The emulator's measured RAM is under the tier1 domain's 3000 MB: the global file.
        assertEquals("global-1", DataRepository.get().getConfigId());
        assertEquals(AdType.REWARDED, DataRepository.get().getPlacementAdUnit("rewarded_video").getAdType());
        assertEquals(AdType.INTERSTITIAL, DataRepository.get().getPlacementAdUnit("interstitial").getAdType());
        assertEquals(AdType.BANNER, DataRepository.get().getPlacementAdUnit("banner").getAdType());
        // The core init event may arrive after openActivity returns, so it is polled.
        AdTestSupport.await("core init event", () -> events.has("adsdk_core_init"));
    }

    @Test
    public void loadsAskedForWhileInitIsRunningLoadAfterActivityExists() throws Exception {
        // The start's background work is held, so the activity and the loads come before init.
        TestScheduler io = new TestScheduler();
        // Every Rx io() scheduler now resolves to the TestScheduler, so the start's background
        // work sits queued until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        AdTestSupport.attachProvider();
        // The activity and both loads happen while init is still held, so the SDK must keep the
        // loads and run them once init completes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MinovexMixer.get().load("banner");
        MinovexMixer.get().load("interstitial");
        // Runs the held work; reset then restores the default io scheduler so later work in this
        // test runs on real threads.
        io.triggerActions();
        RxJavaPlugins.reset();

        AdTestSupport.await("init success", AdTestSupport::initSucceeded);
        // Both placements must report ready before the banner show below can return a unit.
        AdTestSupport.await("loads", () -> MinovexAd.isReady("banner", "home", "s")
                && MinovexAd.isReady("interstitial", "menu", "s"));
        FrameLayout container = new FrameLayout(activity);
        assertEquals("global_banner_unit", MinovexMixer.get().showBanner("banner", container, "home").getAdUnitId());
        assertEquals(1, container.getChildCount());
    }

    /**
     * Each call clears the statics and starts again within one test, so the country, RAM and app
     * version set beforehand take effect. Files and preferences carry over between calls.
     */
    private String configChosenFor(String country, int debugRam) throws Exception {
        setSimCountry(country);
        AdTestSupport.resetProcessMemory();
        // Must come after resetProcessMemory, which sets debugRam back to -1.
        AdDebugManager.get().setDebugRam(debugRam);
        AdTestSupport.start();
        return DataRepository.get().getConfigId();
    }

    @Test
    public void domainIsChosenByCountryVersionAndRamElseGlobal() throws Exception {
        // The debug RAM stands for the measured one (the emulator measures none).
        assertEquals("tier1-1", configChosenFor("us", 4000));
        // The tier1 domain carries its own rewarded unit, showing that the placements come from
        // the chosen file too.
        assertEquals("tier1_rewarded_unit", DataRepository.get().getPlacementAdUnit("rewarded_video").getAdUnits().get(0).getAdUnitId());
        assertEquals("global-1", configChosenFor("fr", 4000));
        assertEquals("global-1", configChosenFor("us", 2000));
        // With us and 4000 MB, which chose tier1 above, a version of 0.9.0 falls back to global-1.
        // Here the version alone rules tier1 out; resetProcessMemory clears
        // PackageUtils.sPackageInfo, so the new version is read afresh.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        assertEquals("global-1", configChosenFor("us", 4000));
    }

    @Test
    public void debugTestConfigPathReplacesLocalConfig() throws Exception {
        // Set after setUp's reset and before start, so the debug path is read when the local
        // config loads.
        AdDebugManager.get().setTestAdConfigPath("adsdk/ad_config_tier1.json");
        AdTestSupport.start();
        assertEquals("tier1-1", DataRepository.get().getConfigId());
    }

    @Test
    public void invalidDownloadedConfigIsDroppedForAssetConfig() throws Exception {
        // The name the SDK reads as its downloaded config; writing it before launch makes it look
        // like a file saved by an earlier run.
        File downloaded = new File(app.getFilesDir(), "minovex_ad_config_max_v5.json");
        // A unit of another network: the downloaded file fails the check.
        Files.write(downloaded.toPath(), asset("ad_config_global.json").replace("global-1", "bad-1")
                .replaceFirst("\"applovinmax\"", "\"admob\"").getBytes(StandardCharsets.UTF_8));

        // launch does not delete files, so the planted config is seen at start.
        AdTestSupport.launch();

        assertEquals("global-1", DataRepository.get().getConfigId());
        // The rejected file is deleted, so later launches do not try it again.
        assertFalse(downloaded.exists());
    }

    @Test
    public void remoteConfigIsStoredForNextLaunch() throws Exception {
        // A tag of 3-byte characters longer than the 1024-byte read buffer.
        String tag = new String(new char[800]).replace("\0", "\u6d4b");
        // Renames the config id and every global_ unit to remote_, and inserts the tag before
        // configId so the JSON stays valid.
        String remote = asset("ad_config_global.json").replace("global-1", "remote-2").replace("global_", "remote_")
                .replace("\"configId\"", "\"adAbTestTag\": \"" + tag + "\", \"configId\"");
        startServer(remote, "{\"uacVersionId\":\"2\",\"uacLtvRepeat\":[0.5]}");
        AdTestSupport.launch();
        AdTestSupport.openActivity();
        // The preference and the saved file are written apart, so both are awaited before the
        // relaunch reads them.
        AdTestSupport.await("remote config saved", () -> "remote-2".equals(ConfigUtils.getConfigId(app))
                && "remote-2".equals(savedId(MediationConfigRepository.get().getAdConfigFilePath(app), "configId")));
        AdTestSupport.await("remote uac saved", () -> "2".equals(ConfigUtils.getUacVersionId(app))
                && "2".equals(savedId(MediationConfigRepository.get().getUacFilePath(app), "uacVersionId")));
        // This launch still runs on the config it started with.
        assertEquals("global-1", DataRepository.get().getConfigId());

        // The second launch keeps files and preferences, so it starts from the stored remote
        // config.
        AdTestSupport.launch();

        assertEquals("remote-2", DataRepository.get().getConfigId());
        assertEquals("remote_rewarded_unit", DataRepository.get().getPlacementAdUnit("rewarded_video").getAdUnits().get(0).getAdUnitId());
        // The tag is 800 × 3 = 2400 bytes in UTF-8, more than twice the 1024-byte buffer. An exact
        // match shows that no character split across a buffer boundary was damaged.
        assertEquals(tag, DataRepository.get().getABTestTag());
    }

    @Test
    public void serverDownReportsNetErrorAndUpdateRefetchesOnlyOnChange() throws Exception {
        // No server was started here, so both remote fetches fail to connect.
        AdTestSupport.launch();
        AdTestSupport.Events events = new AdTestSupport.Events();
        Stats.setEventListener(events);
        AdTestSupport.openActivity();
        AdTestSupport.await("config error", () -> events.has("adsdk_config_update_error"));
        AdTestSupport.await("uac error", () -> events.has("adsdk_uac_get_error"));
        Bundle error = events.last("adsdk_config_update_error");
        // An error code of "0" is what a failed connection reports, with no HTTP status.
        assertEquals("0", error.getString("error_code"));
        assertEquals("0", events.last("adsdk_uac_get_error").getString("error_code"));

        // The same attribution as at start: no request.
        MinovexMixer.get().updateAdConfig(null, "", "unknown");
        // Gives any request that was wrongly started time to fail and report before the count is
        // checked.
        Thread.sleep(300);
        assertEquals(1, events.count("adsdk_config_update_error"));

        MinovexMixer.get().updateAdConfig("facebook", "campaign_7", "non-organic");
        // A changed attribution triggers a new fetch, which fails again, bringing the count to 2.
        AdTestSupport.await("refetch", () -> events.count("adsdk_config_update_error") == 2);
    }
}
