/*
 * Checks the code shared with the Unity game. A device id is made and sent to a named Unity
 * object. The display-cutout helpers handle an emulated screen with no notch and a null activity.
 * A private system-property reader returns a set value or the default given.
 */
package com.minovex.soniclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.minovex.soniclib.UnityDevices.UnityDeviceSDK;
import com.minovex.soniclib.util.HarmonyOs;
import com.minovex.soniclib.util.NotchUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameGlueTest {

    @Test
    public void generateDevicesIdSendsIdToUnityObject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-42");
        // Robolectric will refuse to bind the advertising-id service, so the id is built without
        // it.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        // The id arrives on another thread, so the loop below polls for it.
        UnityDeviceSDK.generateDevicesId(app, "DeviceObject");
        List<String[]> sent = UnityPlayer.sentMessages();
        // Waits at most 100 × 20 ms, about 2 s, idling the main looper each time in case the
        // message is posted there.
        for (int i = 0; i < 100 && sent.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            sent = UnityPlayer.sentMessages();
        }

        assertEquals(1, sent.size());
        assertEquals("DeviceObject", sent.get(0)[0]);
        assertEquals("OnGenerateDevicesId", sent.get(0)[1]);
        // The id starts with the Android id and a slash.
        assertTrue(sent.get(0)[2], sent.get(0)[2].startsWith("android-42/"));
    }

    @Test
    public void notchUtilsOnStartedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Makes the window use the cutout area on every edge.
        NotchUtils.initDisCutout(activity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The emulated screen has no cutout: no safe inset and no notch.
        assertEquals(0, NotchUtils.getSafeArea(0, activity));
        assertEquals(0f, NotchUtils.getStateBarHeight(activity), 0f);
        assertFalse(NotchUtils.isNotchScreen(activity));
        // A null activity gives a safe area of 0 rather than throwing.
        assertEquals(0, NotchUtils.getSafeArea(0, null));
        assertFalse(HarmonyOs.isHarmony());
    }

    @Test
    public void notchPropertyIsReadWithGetInt() throws Exception {
        // Sets the property in Robolectric's emulated system properties.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // The reader is a private nested class, so it is reached by reflection.
        Class<?> reader = Class.forName("com.minovex.soniclib.util.NotchUtils$SystemPropertyReader");
        Method getIntProperty = reader.getDeclaredMethod("getIntProperty", String.class, int.class);
        getIntProperty.setAccessible(true);
        assertEquals(1, getIntProperty.invoke(null, "ro.miui.notch", 0));
        // A key with no value falls back to the default passed in, here 7.
        assertEquals(7, getIntProperty.invoke(null, "ro.absent.key", 7));
    }
}
