/*
 * Receives Firebase Cloud Messaging callbacks and passes them to PushManager. Each incoming
 * message is turned into an Intent for PushManager.handleMessage. A new token is forwarded with
 * the stored RequestData, but only when PushSdk is initialised and request data exists.
 */
package com.minovex.push.service;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minovex.push.PushSdk;
import com.minovex.push.data.RequestData;

import logging.Logger;

import pushcore.PushSettings;
import pushservice.PushManager;

public class MinovexPushService extends FirebaseMessagingService {
    @Override
    public void handleIntent(Intent intent) {
        try {
            // Exceptions from the base class's dispatch are printed and not rethrown, so they do
            // not leave this method.
            super.handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        // The message text is only built when logging is enabled.
        if (Logger.isEnabled()) {
            Logger.log("MinovexPushService: onMessageReceived " + message + " from:" + message.getFrom());
        }
        Intent intent = message.toIntent();
        PushManager.getInstance().handleMessage(intent);
    }

    @Override
    public void onNewToken(@NonNull String newToken) {
        super.onNewToken(newToken);
        Logger.log("MinovexPushService: onNewToken :[" + newToken + "]");
        if (!PushSdk.isInitialized()) {
            Logger.log("MinovexPushService: onNewToken : sdk not init.");
            // A token that arrives before SDK initialisation is only logged here and is not stored
            // or forwarded later by this class.
            return;
        }
        RequestData requestData = PushSettings.getInstance().getRequestData();
        if (requestData == null) {
            Logger.log("MinovexPushService: onNewToken : requestData is null.");
            return;
        }
        PushManager.getInstance().onTokenReceived(requestData, newToken);
    }
}
