/*
 * Sends one device registration to the back end on a fresh thread. The session's registered flag
 * is set when the call returns without throwing. Any exception is only logged and leaves the flag
 * unset, so NotificationRegistrar tries again on its next call.
 */
package qualetec.android.app.services;

import android.content.Context;

import ecommerce.plobalapps.shopify.network.HttpKt;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppLog;
import privaza.android.baselib.utils.PlobalFunctions;

/**
 * Registers this device's push token with the back end on a background thread:
 * POST base URL + "device-register" with {"device_token": ..., "app_key": ..., "platform": "android"}.
 * A 2xx answer marks the device registered in the session.
 */
public class DeviceRegistrationTask {

    private final Context context;
    private final String token;
    private final String appKey;

    public DeviceRegistrationTask(Context context, String token, String appKey) {
        // Keeps the application context so the thread does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.token = token;
        this.appKey = appKey;
    }

    public void execute() {
        // Each execute starts its own unpooled thread; calling it twice sends two requests.
        new Thread(this::register).start();
    }

    private void register() {
        try {
            PlobalFunctions functions = PlobalFunctions.getInstance(context);
            JSONObject body = new JSONObject();
            body.put("device_token", token);
            body.put("app_key", appKey);
            body.put("platform", "android");
            HttpKt.call(HttpKt.backEndRequest(context, HttpKt.backEndUrl(context, "device-register"), body));
            functions.setDeviceRegistered(true);
        } catch (Exception e) {
            AppLog.log("DeviceRegistrationTask", "registration failed: " + e);
        }
    }
}
