/*
 * Contract for receiving the Application's lifecycle callbacks. Every method except
 * onAttachBaseContext also receives the Application itself, and onAttachBaseContext receives only
 * the base Context.
 */
package com.beatles.unity.delegate;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The Application's lifecycle callbacks, handed on by {@link DelegateApplication}.
 */
public interface IAppDelegate {
    void onAttachBaseContext(Context base);

    void onCreate(Application application);

    void onTerminate(Application application);

    void onLowMemory(Application application);

    void onTrimMemory(Application application, int level);

    void onConfigurationChanged(Application application, Configuration newConfig);
}
