package com.minovex.soniclib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;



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
        assertTrue(app instanceof DelegateApplication);
        // The manifest ships androidLibDebug=true.
        assertTrue(SdkConfig.getInstance().isDebug());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("androidLibDebug", false);
        new AppDelegate().onCreate(app);
        assertFalse(SdkConfig.getInstance().isDebug());
    }
}
