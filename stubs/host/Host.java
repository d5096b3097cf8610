/*
 * Stand-in for the Android device that hosts the app: Robolectric plays it. It does the host's part
 * and no more: starts the back-end stand-in, points the app's settings at it, binds the app's
 * request service (Robolectric starts no services by itself), launches the manifest's launcher
 * activity and runs the main looper. The start command (StartApp) and the tests use it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StandInBackend;
import backend.StoreStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import qualetec.android.app.services.RequestService;

public final class Host {

    private Host() {}

    /** Starts the back-end and store stand-ins and writes the settings that point the app at them. */
    public static StandInBackend startBackend() throws Exception {
        StandInBackend backend = new StandInBackend();
        backend.store = new StoreStandIn();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("base_url", backend.baseUrl())
                .putString("error_report_url", backend.baseUrl() + "error-report")
                .putString("app_id", backend.app().get("app_id").getAsString())
                .putString("app_key", backend.app().get("app_key").getAsString())
                .putString("shop_url", backend.store.host())
                .putString("app_api_key", backend.app().get("api_key").getAsString())
                .putString("app_token", backend.app().get("api_token").getAsString())
                .putString("all_countries_url", backend.baseUrl() + "all-countries")
                .commit();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RequestService.class),
                Robolectric.setupService(RequestService.class).onBind(null));
        return backend;
    }

    /** Launches the activity that the manifest's launcher intent names. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A device starts the launcher activity through the system; here its class is loaded and
        // built directly, so no intent resolution or task handling takes place.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until done holds or the time (ms) runs out; tells whether it held. */
    public static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The main looper runs only when idled here, unlike on a device, where it runs by
            // itself, so tasks posted from other threads wait for the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** The texts of the activity's visible text views, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
