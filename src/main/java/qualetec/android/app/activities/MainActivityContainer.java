/*
 * Hosts a feature: onCreate shows the feature_details text and, on first creation only, places
 * OrderConfirmationFragment in the container. The fragment reports back through
 * FragmentCommunication, and notifyStatus keeps only the latest report.
 */
package qualetec.android.app.activities;

import android.os.Bundle;
import android.widget.TextView;

import qualetec.android.app.R;
import qualetec.android.app.common.FragmentCommunication;
import qualetec.android.app.orderconfirmation.OrderConfirmationFragment;

/**
 * Feature container: shows the "feature_details" JSON it is handed. With a Bundle extra
 * "order_confirmation" it hosts OrderConfirmationFragment with that Bundle as arguments, and keeps
 * the last status the fragment reports.
 */
public class MainActivityContainer extends BaseActivity implements FragmentCommunication {

    public String lastStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_plain_screen);
        ((TextView) findViewById(R.id.app_screen_text)).setText(getIntent().getStringExtra("feature_details"));

        Bundle confirmation = getIntent().getBundleExtra("order_confirmation");
        // Skipped when savedInstanceState is set, because the fragment manager restores the first
        // fragment itself after recreation and a second one would be added.
        if (confirmation != null && savedInstanceState == null) {
            OrderConfirmationFragment fragment = new OrderConfirmationFragment();
            fragment.setArguments(confirmation);
            getSupportFragmentManager().beginTransaction().replace(R.id.app_screen_container, fragment).commit();
        }
    }

    @Override
    public void notifyStatus(String page, String action) {
        // E.g. page "confirmation" and action "view" give "confirmation:view"; each call
        // overwrites the last.
        lastStatus = page + ":" + action;
    }
}
