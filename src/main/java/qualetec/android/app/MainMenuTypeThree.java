/*
 * Shows the start feature text and publishes the screen through static fields. onCreate sets
 * instance and isRunning, and onDestroy clears both. instance is cleared only if it still points
 * at this screen, so a newer copy created before an older one is destroyed stays reachable.
 */
package qualetec.android.app;

import android.os.Bundle;
import android.widget.TextView;

import qualetec.android.app.activities.BaseActivity;

/** Main menu (menu type 3): a plain screen showing the start feature handed in "feature_json". */
public class MainMenuTypeThree extends BaseActivity {

    public static boolean openedFromSplash = false;
    public static boolean isRunning = false;
    private static MainMenuTypeThree instance;

    public static MainMenuTypeThree getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_plain_screen);
        instance = this;
        isRunning = true;
        ((TextView) findViewById(R.id.app_screen_text)).setText(getIntent().getStringExtra("feature_json"));
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
