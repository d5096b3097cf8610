/*
 * Writes the push token and its changed flag in one apply. They go into the package-named
 * preferences, under the same key PlobalFunctions.getPushToken reads.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps this install's push token in the package-named preferences: "push_token" (the key
 * PlobalFunctions.getPushToken reads) and "push_token_changed" (true while the token is new and
 * not yet registered).
 */
public class PushTokenStore {
    private final SharedPreferences prefs;

    private PushTokenStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static PushTokenStore getInstance(Context context) {
        return new PushTokenStore(context.getApplicationContext());
    }

    /**
     * Calling this with changed false stores a token that needs no new registration.
     */
    public void save(String token, boolean changed) {
        prefs.edit().putString("push_token", token).putBoolean("push_token_changed", changed).apply();
    }
}
