package qualetec.android.app;

import android.app.Activity;
import android.app.Application;

/** The app's Application; reachable from anywhere through getInstance() once created. */
public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * True when something other than the login screen has taken care of the user's login for
     * this activity. This app has no such handler, so the login screen always shows.
     */
    public boolean isLoginHandled(Activity activity) {
        return false;
    }
}
