/*
 * Shows, in the plain-screen text view, the extra stored under the key held in the
 * tag_analytics_macro_source_screen string resource. A missing extra leaves the text empty.
 */
package qualetec.android.app.activities;

import android.os.Bundle;
import android.widget.TextView;

import qualetec.android.app.R;

/** Login screen: a plain screen holding what it is handed (the source screen, is_guest_login). */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_plain_screen);
        ((TextView) findViewById(R.id.app_screen_text)).setText(
                getIntent().getStringExtra(getString(R.string.tag_analytics_macro_source_screen)));
    }
}
