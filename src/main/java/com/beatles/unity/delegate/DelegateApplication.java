/*
 * Forwards each Application lifecycle callback to one IAppDelegate and, on creation, also starts
 * the remote and local push SDKs. Every override calls super first and then the delegate, except
 * onTerminate, which tells the delegate first.
 */
package com.beatles.unity.delegate;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.minovex.push.PushSdk;
import com.minovex.push.R;
import com.minovex.push.local.LocalPushSdk;
import com.minovex.soniclib.AppDelegate;

/**
 * The Application the manifest names: it hands each lifecycle callback to the game glue's
 * AppDelegate.
 */
public class DelegateApplication extends Application {
    /**
     * Field initialisers run in the constructor, before attachBaseContext, so the delegate already
     * exists for the first forwarded callback.
     */
    private final IAppDelegate delegate = new AppDelegate();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        delegate.onAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        delegate.onCreate(this);
        // The delegate's onCreate has returned before either push SDK is initialised.
        PushSdk.init(this);
        // The local push SDK is given the push library's small-icon drawable resource.
        LocalPushSdk.init(LocalPushSdk.InitParameter.create(this).setSmallIcon(R.drawable.minovex_push_small_icon));
    }

    @Override
    public void onTerminate() {
        // Reverse order here: the delegate is told before the framework's own onTerminate runs.
        delegate.onTerminate(this);
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        delegate.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        delegate.onTrimMemory(this, level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(this, newConfig);
    }
}
