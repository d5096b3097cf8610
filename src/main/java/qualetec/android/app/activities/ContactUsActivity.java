/*
 * Shows the shared plain-screen layout with no text set; the overlay and the request-service
 * binding come from BaseActivity.
 */
package qualetec.android.app.activities;

import android.os.Bundle;

import qualetec.android.app.R;

/** Contact-us screen: a plain screen. */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_plain_screen);
    }
}
