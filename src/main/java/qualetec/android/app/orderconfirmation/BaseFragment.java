/*
 * Base fragment that fills its helper fields in onAttach, so subclasses may use them only from
 * attachment onward; before that they are null.
 */
package qualetec.android.app.orderconfirmation;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ecommerce.plobalapps.shopify.common.PAEventLogger;

import privaza.android.baselib.network.CheckNetworkStatus;
import privaza.android.baselib.utils.PlobalFunctions;

/** Base of the app's fragments: the host activity and the shared helpers, set when attached. */
public class BaseFragment extends Fragment {

    protected FragmentActivity fragmentActivity;
    protected PlobalFunctions plobalFunctions;
    protected SharedPreferences prefs;
    protected PAEventLogger analyticsHelper;
    protected CheckNetworkStatus networkHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentActivity = requireActivity();
        plobalFunctions = PlobalFunctions.getInstance(context);
        // This is the same package-named preferences file that the helpers and services read and
        // write.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        analyticsHelper = PAEventLogger.getInstance(context);
        networkHelper = CheckNetworkStatus.getInstanceCheckNetworkStatus(context);
    }

    protected void showMessage(String message) {
        // Relies on fragmentActivity, so a call before onAttach throws NullPointerException.
        Toast.makeText(fragmentActivity, message, Toast.LENGTH_SHORT).show();
    }
}
