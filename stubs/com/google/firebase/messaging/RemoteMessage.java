// Stand-in for Firebase Cloud Messaging's RemoteMessage: wraps the messaging intent the service got.
package com.google.firebase.messaging;

import android.content.Intent;

public class RemoteMessage {
    private final Intent intent;

    public RemoteMessage(Intent intent) {
        this.intent = intent;
    }

    public String getFrom() {
        return intent.getStringExtra("from");
    }

    /**
     * The message's intent, its data in the extras.
     */
    public Intent toIntent() {
        return intent;
    }
}
