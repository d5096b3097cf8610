// Stands in for Firebase's com.google.firebase.messaging.FirebaseMessaging (the service is not rebuilt):
// there is no messaging service to start, so enabling auto-init does nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * The flag is dropped, unlike Firebase, which keeps it across restarts.
     */
    public void setAutoInitEnabled(boolean enabled) {
    }
}
