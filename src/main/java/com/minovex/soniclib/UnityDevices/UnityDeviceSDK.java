/*
 * Computes the device identifier from DevicesId on a new background thread and delivers it to
 * Unity by posting a UnitySendMessage call to the main looper. The caller names the receiving
 * Unity object, and the method invoked on it is always OnGenerateDevicesId, with the joined id
 * string as its argument.
 */
package com.minovex.soniclib.UnityDevices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityDeviceSDK {
    private static final String LISTENER_FUNC_NAME = "OnGenerateDevicesId";

    public static void generateDevicesId(final Context context, final String unityObjectName) {
        Log.d("UnityDeviceSDK", "generateDevicesId... ");
        // generateDevicesId returns at once; the result arrives later, once per call, through the
        // posted message.
        Thread thread = new Thread("generateDevicesId") {
            @Override
            public void run() {
                super.run();
                final String devicesId = DevicesId.getUID(context);
                Log.d("UnityDeviceSDK", "run generateDevicesId run devicesId = " + devicesId);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("UnityDeviceSDK", "run generateDevicesId UnitySendMessage devicesId = " + devicesId);
                        UnityPlayer.UnitySendMessage(unityObjectName, LISTENER_FUNC_NAME, devicesId);
                    }
                });

            }
        };

        thread.start();
    }
}
