package com.minovex.adsdk.common;

import android.content.Context;
import android.os.Looper;

import com.minovex.soniclib.UnityDevices.AdvertisingIdClient;

/**
 * The device's Google advertising id, read once through AdvertisingIdClient and kept. The read
 * blocks, so on the main thread only a value already read is given ("" before that).
 */
public class AdGaid {

    private volatile String mGaid;

    public static AdGaid getInstance() {
        return Holder.singleton;
    }

    private AdGaid() {
    }

    private static class Holder {
        private static final AdGaid singleton = new AdGaid();
    }

    public String getGaid(Context context) {
        if (mGaid != null) {
            return mGaid;
        }
        if (context == null || Looper.myLooper() == Looper.getMainLooper()) {
            return "";
        }
        String gaid;
        try {
            gaid = AdvertisingIdClient.getGoogleAdId(context);
        } catch (Throwable e) {
            gaid = null;
        }
        mGaid = gaid == null ? "" : gaid;
        return mGaid;
    }
}
