/*
 * Reports whether the device has a connected active network. Each call queries ConnectivityManager
 * afresh, and isNetworkAvailable is only another name for isConnected.
 */
package privaza.android.baselib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetworkStatus {
    private final Context context;

    private CheckNetworkStatus(Context context) {
        // Keeps only the application context, so an instance held past a screen's life does not
        // keep that screen alive.
        this.context = context.getApplicationContext();
    }

    public static CheckNetworkStatus getInstanceCheckNetworkStatus(Context context) {
        return new CheckNetworkStatus(context);
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }
}
