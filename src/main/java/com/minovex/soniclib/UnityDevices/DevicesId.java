/*
 * Builds one device identifier string from three sources: the Android ID, falling back to the IMEI
 * or device ID, then the SIM subscriber ID, then the Google advertising ID. Failures in the
 * telephony and advertising lookups are swallowed and leave that part as an empty string.
 */
package com.minovex.soniclib.UnityDevices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DevicesId {
    @SuppressLint("MissingPermission")
    public static String getUID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String androidId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // The telephony fallback runs only when no Android ID was read; below Android O only
        // getDeviceId is tried, since getImei needs API 26.
        if (TextUtils.isEmpty(androidId)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    androidId = tm.getImei();
                }
                if (TextUtils.isEmpty(androidId)) {
                    androidId = tm.getDeviceId();
                }
            } catch (Exception e) {
            }
        }

        String subscriberId = "";
        try {
            subscriberId = tm.getSubscriberId();
        } catch (Exception e) {

        }

        String advertisingId = "";
        try {
            advertisingId = AdvertisingIdClient.getGoogleAdId(context);
        } catch (Exception ex) {

        }

        // The parts are joined with "/" in fixed order, so both separators are always present; for
        // example, a missing subscriber ID gives "A//G".
        return androidId + "/" + subscriberId + "/" + advertisingId;
    }
}
