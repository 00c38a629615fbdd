/*
 * Checks that each AppDelegate.onCreate reads the androidLibDebug meta-data anew into the
 * SdkConfig singleton: true as shipped, false when the flag is false or there is no meta-data.
 */
package com.minovex.soniclib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.beatles.unity.delegate.DelegateApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import t9.SdkConfig;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartReadsDebugFlagFromManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric boots the manifest's Application, which is a DelegateApplication.
        assertTrue(app instanceof DelegateApplication);
        // The manifest ships androidLibDebug=true.
        assertTrue(SdkConfig.getInstance().isDebug());

        // A host that declares no meta-data at all starts with the flag off.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Kept to put back, since the flag is read from this same bundle.
        Bundle shipped = info.metaData;
        info.metaData = null;
        new AppDelegate().onCreate(app);
        assertFalse(SdkConfig.getInstance().isDebug());

        info.metaData = shipped;
        new AppDelegate().onCreate(app);
        assertTrue(SdkConfig.getInstance().isDebug());
        // The bundle is changed in place, so the next onCreate sees false without reinstalling it.
        shipped.putBoolean("androidLibDebug", false);
        new AppDelegate().onCreate(app);
        assertFalse(SdkConfig.getInstance().isDebug());
    }
}
