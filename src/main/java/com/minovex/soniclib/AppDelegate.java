/*
 * Application lifecycle delegate whose only work is in onCreate. There it reads the manifest
 * meta-data flag "androidLibDebug" and passes it to SdkConfig as the debug setting; the other
 * callbacks are empty.
 */
package com.minovex.soniclib;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.beatles.unity.delegate.IAppDelegate;

import t9.SdkConfig;

public class AppDelegate implements IAppDelegate {

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onCreate(Application application) {
        // Stays false when the package lookup fails or the app declares no meta-data.
        // Bundle.getBoolean also returns false when the "androidLibDebug" meta-data key is absent.
        boolean isDebug = false;
        try {
            PackageManager packageManager = application.getPackageManager();
            // The GET_META_DATA flag is what makes info.metaData get filled; without it the bundle
            // comes back null and isDebug would stay false.
            ApplicationInfo info = packageManager.getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            isDebug = metaData != null && metaData.getBoolean("androidLibDebug");
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed; execution continues to setDebug with isDebug still
            // false.
            e.printStackTrace();
        }
        // Reached on every path, so SdkConfig's debug flag is always set explicitly at application
        // start.
        SdkConfig.getInstance().setDebug(isDebug);
    }

    @Override
    public void onLowMemory(Application application) {

    }

    @Override
    public void onTrimMemory(Application application, int level) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {

    }

    @Override
    public void onAttachBaseContext(Context base) {

    }
}
