/*
 * Collects ad revenue in memory and moves it into saved LTV when an activity pauses. Each increase
 * is scaled down by 1000, added to the unsaved amount and passed to the facade with the saved
 * total for task checks. A pause saves the unsaved amount and resets it under the object lock that
 * getLtv also takes, so reads never count it twice.
 */
package com.minovex.adsdk.ltv;

import android.app.Activity;
import android.util.Log;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.core.config.parse.AdUac;

public class LTVManager implements AppStatus.AppStatusListener {

    private static final String TAG = "ADSDK.LTVManager";

    /**
     * Revenue not yet saved, already divided by 1000.
     */
    private double mMemoryLtv;
    private final LTVFacade mLTVFacade = new LTVFacade();

    private LTVManager() {

        // Registration happens once, when get() first creates the singleton.
        AppStatus.getInstance().addAppStatusListener(this);
    }


    public void increaseLTV(double ltv) {
        Log.d(TAG,"increaseLTV : " + ltv/1000.d);
        // Zero adds nothing, so no work is queued; for example, 2500 becomes 2.5.
        if (ltv == 0) {
            return;
        }
        LTVWorker.run(() -> {
            mMemoryLtv += (ltv / 1000.d);
            mLTVFacade.increaseLTV(mMemoryLtv);
        });

    }


    public static LTVManager get() {
        return Holder.singleton;
    }

    public synchronized double getLtv() {
        // Total is the stored value plus the amount not yet saved; the lock keeps a save from
        // running between the two reads.
        return mLTVFacade.getLtvFromSp() + mMemoryLtv;
    }

    public void initTasks(AdUac uac) {
        LTVWorker.run(() -> mLTVFacade.initTask(uac));
    }

    public void migration() {
        LTVWorker.run(() -> LTVMigrationUtils.migration());
    }

    private static class Holder {
        public static LTVManager singleton = new LTVManager();
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LTVWorker.run(() -> {
            if (mMemoryLtv == 0) {
                return;
            }
            synchronized (LTVManager.this) {
                mLTVFacade.saveLtv(mMemoryLtv);
                mMemoryLtv = 0;
            }
        });
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onBackToForeground() {
    }

    @Override
    public void onBackground() {
    }
}
