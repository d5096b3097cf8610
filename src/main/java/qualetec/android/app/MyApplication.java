/*
 * Stores the Application in a static field in onCreate and installs a process-wide RxJava error
 * handler there, before any activity starts. getInstance returns null only before that.
 */
package qualetec.android.app;

import android.app.Activity;
import android.app.Application;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import privaza.android.baselib.utils.AppLog;

/** The app's Application; reachable from anywhere through getInstance() once created. */
public class MyApplication extends Application {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A call disposed with its screen may still fail, with no observer left to tell: that error
        // is logged. Any other error goes on to the thread's handler, as it would by default.
        RxJavaPlugins.setErrorHandler(e -> {
            // The handler cannot throw a checked throwable directly, so other errors are wrapped
            // in a RuntimeException before being rethrown.
            if (!(e instanceof UndeliverableException)) throw new RuntimeException(e);
            // getCause is the failure the disposed call reported; the wrapper adds nothing to it.
            AppLog.log("Rx", "after dispose: " + e.getCause());
        });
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
