/*
 * Gives a random per-install UUID. The first call creates it and stores it in the ad SDK's shared
 * preferences, and later calls return the stored value.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A random id made on the first start and kept in the ad SDK's preferences.
 */
public class AdUuid {

    private static final String SHARED_KEY_UUID = "minovex_ad_uuid";

    public static AdUuid get() {
        return Holder.singleton;
    }

    private AdUuid() {
    }

    private static class Holder {
        private static final AdUuid singleton = new AdUuid();
    }

    /**
     * Synchronized so two concurrent first calls cannot each create and store a different UUID.
     */
    public synchronized String getUuid(Context context) {
        SharedProxy proxy = SharedProxy.getAdSdkSharedProxy(context);
        String uuid = proxy.getString(SHARED_KEY_UUID, "");
        // A stored empty value also counts as missing and is replaced.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            proxy.setString(SHARED_KEY_UUID, uuid);
        }
        return uuid;
    }
}
