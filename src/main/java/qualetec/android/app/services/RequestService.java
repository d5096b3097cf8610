/*
 * Takes client requests through a Messenger whose handler runs on the main looper and dispatches
 * them by what in handleRequest. Every reply is built by answer, so clients always read the same
 * two keys. Requests 1, 42 and 60 go through runAndReply to a single worker thread, so they run
 * strictly one after another in arrival order, and a slow call delays the next. Request 9 only
 * touches the cart and is answered synchronously. send is the only exit point.
 */
package qualetec.android.app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.network.HttpKt;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.PlobalFunctions;
import qualetec.android.app.R;

/**
 * The app's bound request service. Each request is answered on msg.replyTo with the same what and
 * a Bundle holding REQUEST_STATUS (boolean) and RESPONSE (string). Network calls run on a
 * background thread; replies are sent from the main thread.
 * <ul>
 * <li>1 app settings: POST the "app_details" JSON to base URL + "app-settings"; RESPONSE is the
 * body. An HTTP error status with a body answers false with that body (so an expiry verdict is
 * still seen); no answer at all gives false and "".</li>
 * <li>42 customer account settings: GET base URL + "customer-account-settings?app_key=KEY"; the
 * body is kept through Utility.setCustomerAccountSettings.</li>
 * <li>60 currency rates: GET the stored CURRENCY_VALUES_URL, answer {"rates":{"EUR":0.9,...}};
 * each rate is kept as the string pref CODE + "CURRENCY_RATE" and set on the selected currency
 * when its code is listed.</li>
 * <li>9 add the ShoppingCartItem under the cart_item string to the cart.</li>
 * <li>14 and 61 (and any other) are ignored.</li>
 * </ul>
 */
public class RequestService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * handleMessage runs on the main thread, so handleRequest only queues work or does the quick
     * cart update.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleRequest(msg);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private void handleRequest(Message msg) {
        final int what = msg.what;
        // Copied out before the Message is recycled after dispatch, because the worker lambdas
        // read these values later.
        final Messenger replyTo = msg.replyTo;
        final Bundle data = msg.getData();
        switch (what) {
            case 1:
                // A missing app_details string becomes "", which new JSONObject rejects, so the
                // client gets false with "" and no request is made.
                runAndReply(what, replyTo, () -> appSettings(data.getString("app_details", "")));
                break;
            case 42:
                runAndReply(what, replyTo, this::customerAccountSettings);
                break;
            case 60:
                runAndReply(what, replyTo, this::currencyRates);
                break;
            case 9:
                // The Bundle needs the app's class loader before getParcelable can rebuild a
                // ShoppingCartItem.
                data.setClassLoader(ShoppingCartItem.class.getClassLoader());
                ShoppingCartItem item = data.getParcelable(getString(R.string.cart_item));
                if (item != null) CartHelper.getInstance(this).addItem(item);
                // Status is true only when an item was present; the response text is always empty.
                reply(what, replyTo, item != null, "");
                break;
            default:
                break;
        }
    }

    private interface Call {
        Bundle run() throws Exception;
    }

    private void runAndReply(final int what, final Messenger replyTo, final Call call) {
        executor.execute(() -> {
            Bundle result;
            try {
                // Any exception, from a network failure to unparsable JSON, becomes false with an
                // empty response, so the client still gets exactly one reply.
                result = call.run();
            } catch (Exception e) {
                result = answer(false, "");
            }
            final Bundle bundle = result;
            // The result is handed to the main thread, so every send happens there.
            mainHandler.post(() -> send(what, replyTo, bundle));
        });
    }

    private Bundle appSettings(String appDetails) throws Exception {
        Request request = HttpKt.backEndRequest(this, HttpKt.backEndUrl(this, "app-settings"), new JSONObject(appDetails));
        try (Response response = SDKUtility.graphClient().newCall(request).execute()) {
            // try-with-resources closes the response once the body has been read into a string.
            return answer(response.isSuccessful(), response.body().string());
        }
    }

    private Bundle customerAccountSettings() throws IOException {
        String body = HttpKt.call(HttpKt.backEndRequest(this, HttpKt.backEndUrl(this,
                "customer-account-settings?app_key=" + PlobalFunctions.getInstance(this).getAppKey())));
        // Stored before replying; the status is true whenever HttpKt.call returns without
        // throwing.
        Utility.getInstance(this).setCustomerAccountSettings(body);
        return answer(true, body);
    }

    private Bundle currencyRates() throws Exception {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String url = prefs.getString("CURRENCY_VALUES_URL", "");
        // Without a stored rates URL, no request is made and the reply is false.
        if (TextUtils.isEmpty(url)) return answer(false, "");
        String body = HttpKt.call(new Request.Builder().url(url).build());
        JSONObject rates = new JSONObject(body).getJSONObject("rates");
        SharedPreferences.Editor editor = prefs.edit();
        CurrencyModel selected = AppConfig.appModel.getSelectedCurrency();
        for (Iterator<String> codes = rates.keys(); codes.hasNext(); ) {
            String code = codes.next();
            double rate = rates.getDouble(code);
            // Rates are stored as strings, e.g. "EUR": 0.9 becomes the pref EURCURRENCY_RATE =
            // "0.9".
            editor.putString(code + "CURRENCY_RATE", String.valueOf(rate));
            // The code must match exactly, case included; with no selected currency, only the
            // prefs are written.
            if (selected != null && code.equals(selected.getCurrency_code())) selected.setRate(rate);
        }
        // commit runs on the worker thread, so the prefs are on disk before the reply is posted.
        editor.commit();
        return answer(true, body);
    }

    private static Bundle answer(boolean status, String response) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", status);
        bundle.putString("RESPONSE", response);
        return bundle;
    }

    private void reply(int what, Messenger replyTo, boolean status, String response) {
        send(what, replyTo, answer(status, response));
    }

    private void send(int what, Messenger replyTo, Bundle bundle) {
        if (replyTo == null) return;
        Message message = Message.obtain(null, what);
        message.setData(bundle);
        try {
            // A RemoteException, such as when the client process has died, is only printed, with
            // no retry.
            replyTo.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
