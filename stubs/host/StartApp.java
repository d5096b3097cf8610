/*
 * The start command (see README): plays the host for one launch of the app under Robolectric and
 * prints where the launch ended: the activity and its visible texts.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import backend.StandInBackend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qualetec.android.app.R;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandInBackend backend = Host.startBackend();
        Activity splash = Host.launch();
        Host.runUntil(() -> splash.isFinishing()
                || splash.findViewById(R.id.rlErrorView).getVisibility() == View.VISIBLE
                || splash.findViewById(R.id.error_Splash).getVisibility() == View.VISIBLE, 30000);
        Activity ended = splash;
        // Robolectric only records started intents, unlike a device, which would launch them, so
        // the next activity is built here by hand.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (splash.isFinishing() && next != null) {
            ended = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            Host.runUntil(() -> false, 500);
        }
        System.out.println("Ended on: " + ended.getClass().getName());
        for (String text : Host.visibleTexts(ended)) System.out.println("  " + text);
        backend.stop();
    }
}
