// Stand-in for Firebase's FirebaseInstanceId: no FCM server on this host, so the instance issues its own token once and keeps it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The registration token of this app instance, made on the first call. */
    public synchronized String getToken() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
