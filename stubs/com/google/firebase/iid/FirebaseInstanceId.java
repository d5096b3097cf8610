// Stands in for Firebase's com.google.firebase.iid.FirebaseInstanceId (the service is not rebuilt):
// getToken() gives this install's token, a random UUID made once and kept in the app's SharedPreferences file
// "com.google.firebase.iid". Like Firebase, it takes the application from the running process.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        // Never null here, unlike Firebase's getToken(), which gives null until a token has been
        // fetched.
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
