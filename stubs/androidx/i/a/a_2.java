// Stands in for androidx.localbroadcastmanager.content.LocalBroadcastManager under the obfuscated name androidx.i.a.a_2;
// hands on to the real LocalBroadcastManager.
package androidx.i.a;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class a_2 {
    private final LocalBroadcastManager manager;

    private a_2(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** LocalBroadcastManager.getInstance(context). */
    public static a_2 a(Context context) {
        return new a_2(LocalBroadcastManager.getInstance(context));
    }

    /** sendBroadcast(intent). */
    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
