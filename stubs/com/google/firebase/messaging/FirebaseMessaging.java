// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which can't reach Google here: the
// token is made at random the first time it is asked for and kept until deleteToken.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return new Task<>(token, null);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return new Task<>(null, null);
    }
}
