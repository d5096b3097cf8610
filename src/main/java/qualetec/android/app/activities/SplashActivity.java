/*
 * Runs the launch screen: it loads the app configuration through a bound service, applies it, may
 * pick a display currency from the locale or device location, and then opens login, an onboarding
 * page or the main menu. Once onMessengerConnected fires, cached settings are applied and
 * startInitFlow sends request 1. MessageHandler routes the reply to handleResponse and
 * processResponse, which store changed JSON in prefs. Currency resolution ends in
 * fetchStoreSettings, whose request 60 reply reaches handleInitResult and then routeNextScreen.
 * The initDone and dataLoaded flags keep routing and the init flow from running twice.
 */
package qualetec.android.app.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.operations.ShopRequest;
import ecommerce.plobalapps.shopify.operations.limespot.LimeSpotConfigRequest;
import ecommerce.plobalapps.shopify.operations.webview.UrlContentRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import qualetec.android.app.MainMenuTypeSeven;
import qualetec.android.app.MainMenuTypeThree;
import qualetec.android.app.MyApplication;
import qualetec.android.app.R;
import qualetec.android.app.helpers.AppConfigHelper;
import qualetec.android.app.helpers.NotificationRegistrar;
import qualetec.android.app.services.DeviceRegistrationTask;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.AppLog;
import privaza.android.baselib.utils.ErrorLogConfig;
import privaza.android.baselib.utils.ErrorLogger;
import privaza.android.baselib.utils.PushTokenStore;

/**
 * Implements LocationListener so detectLocation can pass this activity to requestLocationUpdates;
 * onDestroy removes those updates again.
 */
public class SplashActivity extends BaseActivity  implements LocationListener {

    /**
     * Set to the newest splash activity in onCreate and handed out by getInstance, so other
     * classes can reach the running splash.
     */
    public static SplashActivity instance;
    public static boolean isRunning = false;

    /**
     * Wraps a MessageHandler, so every reply the service sends for sendRequest arrives on the
     * main-thread handler below; it is built in onCreate before any request can be sent.
     */
    private Messenger messenger;
    private AppConfigHelper appConfigHelper;

    private DotProgressBar progressBar;
    private ImageView splashImage;
    private RelativeLayout splashLayout;
    private View errorView;
    private TextView expireTextView;
    /**
     * Private preferences file named after the package; it holds first_launch, the cached config
     * JSON under R.string.review_client_details, modified_date, the currency URL and the
     * per-currency rates.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ImageView logoView;
    private View errorLayout;
    private TextView errorDescription;
    private Button retryButton;
    /**
     * Becomes true just before the first routeNextScreen call from the init paths, so
     * handleInitResult and processResponse route only once; when it is already true,
     * processResponse sends request 60 instead.
     */
    private boolean initDone = false;
    /**
     * Set after startInitFlow runs from onServiceBound or the retry button, so a second service
     * binding does not restart the init flow.
     */
    private boolean dataLoaded = false;

    /**
     * Defaults to "1" (logo shown) and is overwritten only when theme_json carries
     * show_logo_on_splash.
     */
    private String showLogoOnSplash = "1";



    /**
     * Becomes true in startInitFlow once stored customer account settings exist; nothing in this
     * class sets it back to false.
     */
    private boolean customerAccountLoaded = false;
    /**
     * Read and written from the main thread, the TokenTask worker and the Intercom token thread;
     * each reads whatever value is current at that moment.
     */
    private String fcmToken;
    private String tag = SplashActivity.class.getSimpleName();

    /**
     * Stops a second permission dialog from being requested while one is open;
     * onRequestPermissionsResult clears it for request code 312.
     */
    private boolean locationRequested;
    private LocationManager locationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // Lets the main menu know it was opened through this splash.
        MainMenuTypeThree.openedFromSplash = true;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        appConfigHelper = AppConfigHelper.getInstance();

        // All commits on this editor are synchronous, so later reads in the same launch see the
        // values.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        prefsEditor = prefs.edit();

        // Must exist before sendRequest is called, since each request passes this messenger as its
        // reply target.
        messenger = new Messenger(new MessageHandler());

        // A failure while preparing the session is swallowed, so the splash still goes on to load
        // its views.
        try {


            sessionManager.prepareSession();
        } catch (Exception e) {


        }

        instance = this;
        isRunning = true;


        // A non-empty relaunchData means the app is being restarted while a main menu may still be
        // open; both menu types are finished so only the menu launched after this splash remains.
        // Each finish sits in its own try so a failure on one does not skip the other.
        if (!TextUtils.isEmpty(AppConfig.relaunchData)) {
            try {

                if (MainMenuTypeThree.isRunning && MainMenuTypeThree.getInstance() != null) {

                    MainMenuTypeThree.getInstance().finish();
                }


            } catch (Exception e) {
            }


            try {

                if (MainMenuTypeSeven.isRunning && MainMenuTypeSeven.getInstance() != null) {

                    MainMenuTypeSeven.getInstance().finish();
                }


            } catch (Exception e) {
            }
        }

        splashImage = (ImageView) findViewById(R.id.splash_image);

        splashLayout = (RelativeLayout) findViewById(R.id.layout_splash);


        // The stored token is read first so registerPushToken only starts a fresh fetch when none
        // is saved yet.
        fcmToken = sessionManager.getPushToken();
        registerPushToken();

        AppLog.log("RegisterActivity", "GCM RegId present: " + !TextUtils.isEmpty(fcmToken));

        logoView = (ImageView) findViewById(R.id.imageView);

        errorLayout = findViewById(R.id.error_Splash);
        retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        errorDescription = (TextView) findViewById(R.id.error_screen_description);

        progressBar = (DotProgressBar) findViewById(R.id.splash_progressBar);

        errorView = findViewById(R.id.rlErrorView);
        expireTextView = (TextView) findViewById(R.id.ui_expire_textView);


        // Kept hidden at start; showError and the offline branch of startInitFlow also hide it.
        progressBar.setVisibility(View.GONE);

        // Retry hides the error and restarts the init flow, but only when a base URL is
        // configured; without one the error layout simply disappears and nothing more runs.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(clickAnimation);
                errorLayout.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(sessionManager.getBaseUrl(getApplicationContext()))) {
                    startInitFlow();
                    onDataReady();
                    dataLoaded = true;

                }
            }
        });


        // -1 is the default meaning no first launch is stored yet, so the value is written only
        // once per install. It is kept in seconds: a clock value of 1,234,567 ms is stored as
        // 1,234.
        if (prefs.getLong("first_launch", -1) == -1) {
            Date currentDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);

            prefsEditor.putLong("first_launch", TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis()));
            prefsEditor.commit();
        }


        // Asks the Facebook SDK for deferred app link data; the callback ignores the result, and a
        // thrown exception is reported through ErrorLogger instead of ending onCreate.
        try {
            AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

                }
            });
        } catch (Exception e) {

            new ErrorLogger(this, e, ErrorLogConfig.reportUrl,
                    ErrorLogConfig.reportKey, getClass().getSimpleName()).execute();

        }
    }


    /**
     * Works only when Google Play services reports SUCCESS. If no token is stored, fetchToken
     * starts TokenTask and returns at once with the value it has, so the save and register here
     * run only for a token already known; TokenTask saves and registers on its own once it gets
     * one.
     */
    private void registerPushToken() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int statusCode = apiAvailability.isGooglePlayServicesAvailable(this);

        if (statusCode == ConnectionResult.SUCCESS) {
            if (TextUtils.isEmpty(fcmToken)) {
                fcmToken = fetchToken();
            }
            try {
                if (!TextUtils.isEmpty(fcmToken)) {
                    PushTokenStore.getInstance(this).save(fcmToken, true);
                    NotificationRegistrar.INSTANCE.register(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }


    /**
     * Rereads the stored token, starts TokenTask and returns before that task finishes, so the
     * caller sees the stored value, not the new one.
     */
    public String fetchToken() {

        fcmToken=sessionManager.getPushToken();

        // Passing a String array as the varargs argument makes it the params array itself, so the
        // String[] cast in doInBackground holds.
        new TokenTask().execute(new String[0]);
        return fcmToken;
    }



    /**
     * Raw AsyncTask: doInBackground fetches the Firebase token off the main thread and
     * onPostExecute hands the String result to onTokenResult.
     */
    private class TokenTask extends AsyncTask {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object result) {
            onTokenResult((String) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadToken((String[]) params);
        }

        /**
         * Enables Firebase auto-init, fetches the token with a blocking call, then saves it, sends
         * it to Intercom, registers for notifications and stores it in the session, in that order.
         * Any exception is swallowed, and the method returns whatever fcmToken holds at that
         * point, which may still be the old value.
         */
        protected String loadToken(String... params) {

            try {
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                AppLog.debug("Token", "Push token requested");
                fcmToken = FirebaseInstanceId.getInstance().getToken();
                PushTokenStore.getInstance(SplashActivity.this).save(fcmToken, true);
                sendIntercomToken();
                NotificationRegistrar.INSTANCE.register(SplashActivity.this);

                sessionManager.setPushToken(fcmToken);
            } catch (Exception e) {

            }

            return fcmToken;
        }

        protected void onTokenResult(String token) {

            super.onPostExecute(token);
        }
    }

    /**
     * Swaps the logo and progress bar for the error layout with the given text; the retry button
     * on that layout restarts the init flow.
     */
    private void showError(String content) {
        try {


            errorDescription.setText(content);
            errorLayout.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            new ErrorLogger(SplashActivity.this, e, ErrorLogConfig.reportUrl,
                    ErrorLogConfig.reportKey, getClass().getSimpleName()).execute();
        }


    }


    @Override
    protected void onStart() {
        super.onStart();

        // overlayView comes from the base activity and is hidden on every start so it does not
        // cover the splash.
        overlayView.setVisibility(View.GONE);
    }


    /**
     * Every request carries this activity's messenger, so the service's reply is delivered to
     * MessageHandler.
     */
    @Override
    public void sendRequest(int what, Bundle bundle) {
        sendToService(what, bundle, messenger);

    }




    /**
     * Handles the reply to request 1. On success the body is processed and cached, then the
     * customer account setting is checked: an empty value sends request 42 with the same bundle,
     * and the disabled value logs the user out locally and clears the stored checkout and SDK
     * customer. On failure the body is processed without caching, so an empty body falls back to
     * the cached JSON.
     */
    private void handleResponse(Message message) {
        Bundle bundle = message.getData();
        if (bundle.getBoolean("REQUEST_STATUS")) {


            try {

                processResponse(bundle.getString("RESPONSE"), true);

                if (TextUtils.isEmpty(AppConfig.appModel.getCustomer_account())) {
                    sendRequest(42, bundle)  ;
                } else {
                    if (AppConfig.appModel.getCustomer_account().equals(getString(R.string.disabled))) {
                        Utility user = Utility.getInstance(getApplicationContext());
                        user.logoutLocally();
                        SDKUtility sdkUtility = SDKUtility.getInstance(getApplicationContext());
                        // editor and sharedPrefs come from the base activity; only the two
                        // checkout keys are removed.
                        editor = sharedPrefs.edit();
                        editor.remove("checkout_id");
                        editor.remove("checkout_type");
                        editor.commit();
                        sdkUtility.clearCheckOut();
                        sdkUtility.clearCustomer();
                    }

                }

// limespot

                if (AppConfig.limeSpot.enabled) {
                    long currentTime = System.currentTimeMillis();
                    long threeDays = sharedPrefs.getLong("LIMESPOTEXPIRE_DATE", 0);
                    // The || binds tighter than ?:, so the whole OR is the condition and isExpire
                    // is simply its result.
                    boolean isExpire = TextUtils.isEmpty(AppConfig.limeSpot.accessToken) || currentTime >= threeDays ? true : false;
                    // isFetching is shared static state that keeps a second splash or screen from
                    // starting a parallel fetch; onNext and onError reset it.
                    if (isExpire && !AppConfig.limeSpot.isFetching) {
                        AppConfig.limeSpot.isFetching= true;
                        // The request runs on a new thread and its results are observed on the
                        // main thread, so the broadcast is sent from the main thread.
                        new LimeSpotConfigRequest(getApplicationContext()).getObservable()
                                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                                .subscribe(new Observer<Bundle>() {


                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        AppConfig.limeSpot.isFetching = false;
                                    }

                                    @Override
                                    public void onNext(Bundle o) {
                                        onBundleReceived(o);
                                    }

                                    public void onBundleReceived(Bundle msg) {
                                        AppConfig.limeSpot.isFetching = false;


                                        // Tells local listeners that a fresh LimeSpot config has
                                        // arrived.
                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                        LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(intent);



                                    }

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }
                                });

                    }
                }



            } catch (Exception e) {

                new ErrorLogger(SplashActivity.this, e, ErrorLogConfig.reportUrl,
                        ErrorLogConfig.reportKey, getClass().getSimpleName()).execute();
            }
        } else {
            processResponse(bundle.getString("RESPONSE"), false);
        }
    }


    /**
     * Parses a config response and acts on its status. An empty string is replaced by the cached
     * JSON, processed with caching off; as that cache is non-empty, the nested call does not
     * recurse again. With no cache, base_url_failure is shown. getInt and getString throw on
     * missing keys, which ErrorLogger reports.
     */
    private void processResponse(String jsonString, boolean cacheSettings) {
        try {
            if (TextUtils.isEmpty(jsonString)) {
                String cachedJson = prefs.getString(getResources().getString(R.string.review_client_details), "");
                if (!TextUtils.isEmpty(cachedJson)) {
                    processResponse(cachedJson, false);
                } else {
                    showError(getResources().getString(R.string.base_url_failure));
                }

            } else {

                try {


                    JSONObject response = new JSONObject(jsonString);
                    int error = response.getInt("error");
                    String message = response.getString("message");
                    int status = response.getInt("status");

                    // The mac_id from the server is kept in the session when present.
                    if (response.has("mac_id")) {
                        sessionManager.setMacId(response.getString("mac_id"));
                    }


                    String pushToken=sessionManager.getPushToken();
                    String app_key=sessionManager.getAppKey();

                    // Device registration is attempted on every response until the session reports
                    // the device registered, and only when both a push token and an app key exist.
                    if (!sessionManager.isDeviceRegistered()) {
                        if (!TextUtils.isEmpty(pushToken) && !TextUtils.isEmpty(app_key)) {
                            new DeviceRegistrationTask(getApplicationContext(), pushToken,app_key).execute();
                        }
                    }

                    // Success is status 200 with error 0. Fresh network data (cacheSettings true)
                    // is stored and applied only when app.modified_date differs from the saved
                    // one; an equal date skips reapplying, since onServiceBound already applied
                    // the cached copy. Without modified_date the JSON is always stored and
                    // applied. Cached or failed-request data is applied without storing.
                    if (status == 200 && error == 0) {
                        boolean cacheJson = false;
                        if (cacheSettings) {
                            JSONObject object = response.getJSONObject("app");
                            if (object.has("modified_date")) {

                                String modifiedDate = object.getString("modified_date");
                                if (modifiedDate.equals(prefs.getString("modified_date", ""))) {
                                    cacheJson = false;
                                } else {
                                    cacheJson =true;
                                    prefsEditor.putString(getResources().getString(R.string.review_client_details), jsonString);
                                    prefsEditor.putString("modified_date", modifiedDate);
                                    prefsEditor.commit();

                                    // Both broadcasts tell open screens the init data changed, so
                                    // they can reload from the new cache.
                                    Intent intent = new Intent("init_update_broadcast");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);


                                    Intent intenthome = new Intent("home_init_update_broadcast");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intenthome);



                                }
                            } else {
                                // This branch does not update the saved modified_date, so the key
                                // keeps its previous value.
                                cacheJson = true;
                                prefsEditor.putString(getString(R.string.review_client_details), jsonString);
                                prefsEditor.commit();


                                Intent intent = new Intent("init_update_broadcast");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                Intent intenthome = new Intent("home_init_update_broadcast");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intenthome);

                            }
                        } else {
                            cacheJson = true;
                        }

                        if (cacheJson) {
                            applyAppSettings(jsonString);
                        }

                        // Before the first routing, currency settings are resolved from the cache;
                        // a selected currency leads into the location path, which ends in request
                        // 60, and no currency routes straight on. After routing has happened,
                        // request 60 is sent instead.
                        if (!initDone) {

                            applyMultiCurrencySettings();

                            boolean isCurrencyDetected=false;


                            if(AppConfig.appModel.getSelectedCurrency()!=null) {
                                isCurrencyDetected=true;
                            }

                            if(isCurrencyDetected) {
                                checkLocationProviders();
                            }else{
                                initDone = true;
                                routeNextScreen();
                            }


                        } else {

                            sendRequest(60, new Bundle());
                        }

                    } else if (status == 404 && error == 1) {

                        // A 404 with error 1 clears the platform and shows the expire view with
                        // the server's message; the progress bar is hidden so it does not spin
                        // behind it.
                        AppConfig.appModel.setPlatform("");
                        errorView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        expireTextView.setText(message);
                    } else if (status == 426 && error == 1) {

                    } else {
                        // Any other status or error pair shows the server's message with a retry
                        // button.
                        showError(message);
                    }
                } catch (Exception ex) {

                    new ErrorLogger(SplashActivity.this, ex, ErrorLogConfig.reportUrl,
                            ErrorLogConfig.reportKey, getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {

            new ErrorLogger(SplashActivity.this, e, ErrorLogConfig.reportUrl,
                    ErrorLogConfig.reportKey, getClass().getSimpleName()).execute();

        }
    }

    /**
     * Applies a config JSON to the session and UI. The session settings are reset before parsing,
     * so a parse failure after that point leaves them reset. app.theme_json is required: if it is
     * missing the exception skips the broadcasts and is logged.
     */
    private void applyAppSettings(String jsonString) {

        try {
            if (!TextUtils.isEmpty(jsonString)) {
                sessionManager.resetAppSettings();


                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject object = jsonObject.getJSONObject("app");

                // The ecomm block gives the commerce platform name and the settings that
                // appConfigHelper stores.
                if (object.has("dependency_json")) {
                    JSONObject dependencyJson = object.getJSONObject("dependency_json");
                    JSONObject jsonObjectEcomm = dependencyJson.getJSONObject("ecomm");
                    String platform=jsonObjectEcomm.getString("platform");
                    AppConfig.appModel.setPlatform(platform);

                    appConfigHelper.saveEcommSettings(getApplicationContext(),jsonObjectEcomm);

                }

                JSONObject jsonObjectThemes = object.getJSONObject("theme_json");

                // Logo visibility changes only when the key is present; "1" shows the logo and any
                // other value hides it.
                if (jsonObjectThemes.has("show_logo_on_splash")) {
                    showLogoOnSplash = jsonObjectThemes.getString("show_logo_on_splash");
                    if (showLogoOnSplash.equals("1")) {

                        logoView.setVisibility(View.VISIBLE);
                    } else {
                        logoView.setVisibility(View.GONE);
                    }
                }

                // The five broadcasts tell product, profile, cart, more and category pages to
                // reload their content from the new settings.
                Intent intent = new Intent("pdp_update_broadcast");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                Intent intentProfile = new Intent("profile_page_content_update_broadcast");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentProfile);

                Intent intentCart = new Intent("cart_content_update_broadcast");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentCart);


                Intent intentMore = new Intent("more_page_content_update_broadcast");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentMore);


                Intent intentCategory = new Intent("category_change_content_update_broadcast");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentCategory);


            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorLogger(SplashActivity.this, e, ErrorLogConfig.reportUrl,
                    ErrorLogConfig.reportKey, getClass().getSimpleName()).execute();

        }
    }



    /**
     * Picks the selected currency from the cached config in prefs, not from the string just
     * received, following app.dependency_json.ecomm.settings.currency.multi_currency. Any
     * exception is swallowed and leaves the current selection as it was.
     */
    private void applyMultiCurrencySettings() {


        try {
            String cachedJson = prefs.getString(getResources().getString(R.string.review_client_details), "");

            JSONObject jsonObject = new JSONObject(cachedJson);
            JSONObject object = jsonObject.getJSONObject("app");

            if (object.has("dependency_json")) {
                JSONObject dependencyJson = object.getJSONObject("dependency_json");
                JSONObject jsonObjectEcomm = dependencyJson.getJSONObject("ecomm");

                if (!jsonObjectEcomm.isNull("settings")) {

                    JSONObject settings = jsonObjectEcomm.getJSONObject("settings");
                    if (!settings.isNull("currency")) {

                        JSONObject currency = settings.getJSONObject("currency");


                        if (currency.has("multi_currency")) {

                            JSONObject multi_currency = currency.getJSONObject("multi_currency");


                            boolean enable = false;
                            JSONArray currencies = null;

                            CurrencyModel autoDetectCurrency = null;

                            // A missing or null enabled key counts as false.
                            if (!multi_currency.isNull("enabled")) {

                                enable = multi_currency.getBoolean("enabled");
                            }

                            if (enable) {
                                boolean isAutoDetect = false;
                                String defaultCurrency = "";
                                if (!multi_currency.isNull("currencies")) {
                                    currencies = multi_currency.getJSONArray("currencies");
                                    // An empty or missing currencies list turns the feature off,
                                    // even if enabled was true.
                                    if (currencies.length() > 0) {
                                        autoDetectCurrency = new CurrencyModel();
                                        if (!multi_currency.isNull("auto_detect")) {
                                            isAutoDetect = multi_currency.getBoolean("auto_detect");
                                            if (isAutoDetect) {
                                                try {
                                                    // English locales are forced to the GB country
                                                    // before lookup: a default of en_US becomes en_GB,
                                                    // so auto-detect yields GBP. A locale whose currency
                                                    // cannot be found leaves the model empty.
                                                    Locale current = Locale.getDefault();

                                                    if (current.getLanguage().equals("en")) {
                                                        current = new Locale(current.getLanguage(), "GB");
                                                    }
                                                    Currency currentCurrency = Currency.getInstance(current);


                                                    autoDetectCurrency.setCurrency_code(currentCurrency.getCurrencyCode());
                                                    autoDetectCurrency.setName(currentCurrency.getDisplayName());
                                                    autoDetectCurrency.setAutoDetect(true);

                                                } catch (Exception ex) {


                                                }


                                            }
                                        }

                                        // Without conversion_rates or with an empty url, the
                                        // resolved currency is null, so the selection is left
                                        // unchanged below.
                                        if (!multi_currency.isNull("conversion_rates")) {

                                            JSONObject conversion = multi_currency.getJSONObject("conversion_rates");
                                            String currencyUrl = conversion.getString("url");
                                            if (!TextUtils.isEmpty(currencyUrl)) {

                                                // The rates URL is saved for later rate fetches;
                                                // this local editor shadows the field of the same
                                                // name.
                                                SharedPreferences.Editor prefsEditor = prefs.edit();
                                                prefsEditor.putString("CURRENCY_VALUES_URL", currencyUrl);
                                                prefsEditor.commit();


                                                defaultCurrency = multi_currency.getString("default_currency");
                                                String selected = prefs.getString(getString(R.string.tag_selected_currency), "");

                                                // The stored selection is parsed and then resolved,
                                                // by the session manager, against the configured
                                                // list, the auto-detected model and
                                                // default_currency.
                                                selected=sessionManager.parseSelectedCurrency(selected);

                                                autoDetectCurrency = sessionManager.resolveCurrency(currencies, autoDetectCurrency, selected, defaultCurrency);
                                            } else {
                                                autoDetectCurrency = null;
                                            }

                                        } else {
                                            autoDetectCurrency = null;
                                        }


                                    } else {
                                        enable = false;
                                    }
                                } else {
                                    enable = false;
                                }
                            }


                            // An existing rate is reused when the current selection has the same
                            // code and a non-zero rate; otherwise a rate stored under the code
                            // plus CURRENCY_RATE, such as "EURCURRENCY_RATE", is used. A zero or
                            // unparsable stored rate is ignored, so the rate can stay 0.
                            if (enable) {
                                if (autoDetectCurrency != null) {


                                    if (AppConfig.appModel.getSelectedCurrency() != null && AppConfig.appModel.getSelectedCurrency().getCurrency_code().equals(autoDetectCurrency.getCurrency_code())
                                            && AppConfig.appModel.getSelectedCurrency().getRate() != 0) {
                                        autoDetectCurrency.setRate(AppConfig.appModel.getSelectedCurrency().getRate());
                                    }

                                    if (autoDetectCurrency.getRate() == 0) {
                                        String rate = prefs.getString(autoDetectCurrency.getCurrency_code() + "CURRENCY_RATE", "");

                                        if (!TextUtils.isEmpty(rate)) {
                                            try {
                                                double rate_value = Double.parseDouble(rate);
                                                if (rate_value != 0) {
                                                    autoDetectCurrency.setRate(rate_value);
                                                }

                                            } catch (Exception ex) {

                                            }

                                        }
                                    }




                                    AppConfig.appModel.setSelectedCurrency(autoDetectCurrency);

                                }

                            } else if (!multi_currency.isNull("enabled")) {

                                AppConfig.appModel.setSelectedCurrency(null);
                            }


                        }

                    }
                }
            }
        } catch (Exception ex) {


        }

    }


    /**
     * Matches a currency found from the device location against the configured list and makes it
     * the selection. The enabled flag is not checked here; the only gate is a non-empty currencies
     * list in the cached config. Rates are filled in the same order as in
     * applyMultiCurrencySettings, and exceptions are swallowed.
     */
    private void applyCurrencyModel(CurrencyModel autoDetectCurrency) {


        try {
            String cachedJson = prefs.getString(getResources().getString(R.string.review_client_details), "");

            JSONObject jsonObject = new JSONObject(cachedJson);
            JSONObject object = jsonObject.getJSONObject("app");

            if (object.has("dependency_json")) {
                JSONObject dependencyJson = object.getJSONObject("dependency_json");
                JSONObject jsonObjectEcomm = dependencyJson.getJSONObject("ecomm");

                if (!jsonObjectEcomm.isNull("settings")) {

                    JSONObject settings = jsonObjectEcomm.getJSONObject("settings");
                    if (!settings.isNull("currency")) {

                        JSONObject currency = settings.getJSONObject("currency");


                        if (currency.has("multi_currency")) {

                            JSONObject multi_currency = currency.getJSONObject("multi_currency");


                            JSONArray currencies = null;

                            if (!multi_currency.isNull("currencies")) {
                                currencies = multi_currency.getJSONArray("currencies");

                                if (currencies.length() > 0) {
                                    // The parameter is replaced by the session manager's match; a
                                    // null result leaves the selection unchanged.
                                    autoDetectCurrency = sessionManager.matchCurrency(currencies, autoDetectCurrency);

                                    if (autoDetectCurrency != null) {


                                        if (AppConfig.appModel.getSelectedCurrency() != null && AppConfig.appModel.getSelectedCurrency().getCurrency_code().equals(autoDetectCurrency.getCurrency_code())
                                                && AppConfig.appModel.getSelectedCurrency().getRate() != 0) {
                                            autoDetectCurrency.setRate(AppConfig.appModel.getSelectedCurrency().getRate());
                                        }

                                        if (autoDetectCurrency.getRate() == 0) {
                                            String rate = prefs.getString(autoDetectCurrency.getCurrency_code() + "CURRENCY_RATE", "");


                                            if (!TextUtils.isEmpty(rate)) {
                                                try {
                                                    double rate_value = Double.parseDouble(rate);
                                                    if (rate_value != 0) {
                                                        autoDetectCurrency.setRate(rate_value);
                                                    }

                                                } catch (Exception ex) {

                                                }

                                            }

                                        }



                                        AppConfig.appModel.setSelectedCurrency(autoDetectCurrency);

                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {


        }

    }



    /**
     * Decides the next screen from the first integration only. Requests 14 and 61 go out each time
     * it runs. loginscreen shows login when no user is logged in, and webview may show an
     * onboarding page; any other case opens the main menu.
     */
    private void routeNextScreen() {
        String display = "";
        sendRequest(14, null);
        sendRequest(61, null);

        boolean showLogin = false;
        boolean openMain = true;

        if (AppConfig.integrations.size() > 0) {
            IntegrationsModel model = AppConfig.integrations.get(0);
            if (model.getId().equals("loginscreen")) {
                showLogin = !Utility.getInstance(this).IsUserLoggedIn();
            } else if (model.getId().equals("webview")) {
                // onboarding web page shown before the main screen
                boolean showOnboarding = false;
                String url = "";
                try {
                    JSONObject detailsObject = model.getDetailsObject();
                    if (!detailsObject.isNull("script")) {
                        JSONObject script = detailsObject.getJSONObject("script");
                        // A non-empty show_onbording value means the page was already shown; it
                        // holds the display mode that was shown.
                        String shownOnboarding = sharedPrefs.getString("show_onbording", "");
                        if (script.has("url")) {
                            url = script.getString("url");
                        } else {
                            url = "";
                        }
                        if (detailsObject.has("display")) {
                            display = detailsObject.getString("display");
                        }
                        // every_launch always shows the page, and first_launch shows it only while
                        // show_onbording is empty. Example: display first_launch with an empty
                        // pref shows it once; after the pref is written, later launches skip it.
                        // Other display values, or no script object, open the main menu instead.
                        boolean everyLaunch = !TextUtils.isEmpty(display) && display.equalsIgnoreCase("every_launch");
                        boolean firstLaunch = !TextUtils.isEmpty(display) && display.equalsIgnoreCase("first_launch")
                                && TextUtils.isEmpty(shownOnboarding);
                        showOnboarding = everyLaunch || firstLaunch;
                    }
                } catch (Exception e) {
                    showOnboarding = false;
                }

                if (showOnboarding) {
                    // The main menu is opened from the fetch result or error instead of at the end
                    // of this method.
                    openMain = false;
                    try {
                        if (!TextUtils.isEmpty(url) && networkHelper.isConnected()) {
                            final String onboardingUrl = url;
                            final String displayMode = display;
                            // The page is fetched on a new thread and observed on the main thread.
                            // On content, launchMain runs first, then a container activity with
                            // the page is started over the new menu, and the pref is written only
                            // for non-empty content. On error, or when the URL is empty or there
                            // is no connection, only the main menu opens.
                            new UrlContentRequest(url).fetchContent().observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.newThread()).subscribeWith(new DisposableObserver<String>() {
                                @Override
                                public void onNext(String o) {
                                    onContentReceived(o);
                                }

                                public void onContentReceived(String content) {
                                    launchMain();
                                    if (!TextUtils.isEmpty(content)) {
                                        try {
                                            if (!TextUtils.isEmpty(onboardingUrl)) {
                                                JSONObject featureObject = new JSONObject();
                                                featureObject.put("feature_name", " ");
                                                featureObject.put("container_id", "4");
                                                featureObject.put("app_details",
                                                        appConfigHelper.getAppDetails(SplashActivity.this));
                                                JSONObject elements = new JSONObject();
                                                elements.put("webview_url", onboardingUrl);
                                                featureObject.put("elements_json", elements);
                                                Intent containerIntent = new Intent(SplashActivity.this,
                                                        MainActivityContainer.class);
                                                containerIntent.putExtra("feature_details", featureObject.toString());
                                                containerIntent.putExtra("SOURCE PAGE", "Splash Screen");
                                                containerIntent.putExtra("response_data", content);
                                                startActivity(containerIntent);
                                            }
                                            SharedPreferences.Editor onboardingEditor = sharedPrefs.edit();
                                            onboardingEditor.putString("show_onbording", displayMode);
                                            onboardingEditor.commit();
                                        } catch (Exception ex) {
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    launchMain();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        } else {
                            launchMain();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Login is started for result 201 unless the application says it handles login itself, in
        // which case nothing is launched here; onActivityResult carries on from the result.
        if (showLogin) {
            if (!MyApplication.getInstance().isLoginHandled(this)) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), "Splash Screen");
                intent.putExtra("is_guest_login", false);
                startActivityForResult(intent, 201);
            }
        } else if (openMain) {
            launchMain();
        }
    }


    /**
     * Opens the main menu, type seven when menu_type is "7" (case-insensitive), otherwise type
     * three, with the start feature's JSON. Launch data, app link target_url, an incoming
     * feature_json, and the live streaming extras are copied from the incoming intent so the menu
     * can deep link.
     */
    private void launchMain() {
        Intent intent = new Intent(this, MainMenuTypeThree.class);
        if (!TextUtils.isEmpty(AppConfig.appModel.getMenu_type()) && AppConfig.appModel.getMenu_type().equalsIgnoreCase("7")) {
            intent = new Intent(this, MainMenuTypeSeven.class);
        }
        intent.putExtra("feature_json", sessionManager.getFeatureJson(AppConfig.appModel.getStart_feature()));

        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            Uri data = launchIntent.getData();
            if (data != null) {
                intent.setData(data);
            }
            try {
                String targetUrl = "";
                // A Facebook App Links bundle takes precedence over a plain target_url extra; an
                // empty value is not forwarded.
                if (launchIntent.hasExtra("al_applink_data")) {
                    Bundle appLinkData = launchIntent.getBundleExtra("al_applink_data");
                    if (appLinkData.containsKey("target_url")) {
                        targetUrl = appLinkData.getString("target_url");
                    }
                } else if (launchIntent.hasExtra("target_url")) {
                    targetUrl = launchIntent.getStringExtra("target_url");
                }

                // A non-empty incoming feature_json replaces the start feature set above.
                if (launchIntent.hasExtra("feature_json")) {
                    String featureJson = launchIntent.getStringExtra("feature_json");
                    if (!TextUtils.isEmpty(featureJson)) {
                        intent.putExtra("feature_json", featureJson);
                    }
                }

                if (!TextUtils.isEmpty(targetUrl)) {
                    intent.putExtra("target_url", targetUrl);
                }

                if (launchIntent.hasExtra("live_streaming_redirect")) {
                    intent.putExtra("live_streaming_redirect",
                            launchIntent.getBooleanExtra("live_streaming_redirect", false));
                }

                if (launchIntent.hasExtra("stream_id")) {
                    intent.putExtra("stream_id", launchIntent.getStringExtra("stream_id"));
                }
            } catch (Exception e) {
                new ErrorLogger(SplashActivity.this, e, ErrorLogConfig.reportUrl,
                        ErrorLogConfig.reportKey, getClass().getSimpleName()).execute();
            }
        }

        // Intercom is registered before the menu starts; finish removes the splash so Back does
        // not return to it, and the fade transition applies to this switch.
        registerIntercomUser();
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
    }



    /**
     * Handles the reply to request 60. Both outcomes route to the next screen once; a failed reply
     * first clears a selected currency that is missing or has a zero rate, so no rate-less
     * currency stays selected.
     */
    private void handleInitResult(Message message) {
        try {
            Bundle bundle = message.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                if (!initDone) {
                    initDone = true;
                    routeNextScreen();
                }

            } else {
                //handle default currency

                if(AppConfig.appModel.getSelectedCurrency()==null || AppConfig.appModel.getSelectedCurrency().getRate()==0 ) {
                    AppConfig.appModel.setSelectedCurrency(null);
                }

                if (!initDone) {
                    initDone = true;
                    routeNextScreen();
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Called once the service connection is ready, which is the earliest point at which requests
     * can be sent.
     */
    @Override
    protected void onMessengerConnected(ComponentName name, IBinder service) {
        onServiceBound();
    }

    /**
     * Applies the cached JSON right away so the splash shows stored settings before the network
     * reply; an empty cache makes applyAppSettings do nothing. The init flow then starts once, and
     * only if a base URL is configured.
     */
    private void onServiceBound() {

        String response = prefs.getString(getResources().getString(R.string.review_client_details), "");

        applyAppSettings(response);

        if (!dataLoaded && !TextUtils.isEmpty(sessionManager.getBaseUrl(getApplicationContext()))) {
            startInitFlow();


            onDataReady();
            dataLoaded = true;

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * A stored user ID registers an identified Intercom user with that ID and the stored email;
     * without one an unidentified user is registered. The launcher is then shown with bottom
     * padding from R.dimen.top_margin_50, and the push token is sent.
     */
    private void registerIntercomUser() {
        try {


            Utility user = Utility.getInstance(SplashActivity.this);
            String id = user.getKeyValuePair("ID");
            if (TextUtils.isEmpty(id)) {
                Intercom.client().registerUnidentifiedUser();

            } else {
                Registration intercomUser = Registration.create().withUserId(id)
                        .withEmail(user.getKeyValuePair("EMAIL"));

                Intercom.client().registerIdentifiedUser(intercomUser);
            }

            Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
            Intercom.client().setBottomPadding((int) getResources().getDimension(R.dimen.top_margin_50));

            sendIntercomToken();
        } catch (Exception e) {
            new ErrorLogger(SplashActivity.this, e, ErrorLogConfig.reportUrl,
                    ErrorLogConfig.reportKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends the push token to Intercom on a new thread per call; fcmToken is read when the thread
     * runs, and errors are only printed.
     */
    private void sendIntercomToken() {
        new Thread() {
            @Override
            public void run() {
                try {
                    IntercomPushClient pushClient = new IntercomPushClient();
                    pushClient.sendTokenToIntercom(getApplication(), fcmToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    private void onDataReady() {
    }

    /**
     * For login request 201, a login extra of 10 routes on again; this call is not gated by
     * initDone. Any other value, or no result data, finishes the splash and ends the process with
     * System.exit(0).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 201:
                if (data != null) {
                    int reason = data.getIntExtra("login", 0);
                    switch (reason) {
                        case 10:
                            routeNextScreen();
                            break;

                        default:
                            finish();
                            System.exit(0);
                            break;
                    }


                } else {
                    finish();
                    System.exit(0);
                }
                break;
            default:
                break;

        }
    }


    /**
     * When online, request 1 is always sent with the app details. If app details and customer
     * account settings are already stored, currency resolution starts at once without waiting for
     * the reply, so a direct route can happen first and the reply then sees initDone as true.
     * Offline, the check-internet error is shown and the retry button restarts this method.
     */
    private void startInitFlow() {

        boolean isAppDetailsLoaded = appConfigHelper.hasAppDetails(getApplicationContext());

        if (!TextUtils.isEmpty(Utility.getInstance(this).getCustomerAccountSettings())) {
            customerAccountLoaded = true;
        }


        if (networkHelper.isConnected()) {

            Bundle bundle = new Bundle();
            JSONObject object = appConfigHelper.getAppDetails(getApplicationContext());
            bundle.putString("app_details", object.toString());
            sendRequest(1, bundle);


            if (isAppDetailsLoaded && customerAccountLoaded) {
                applyMultiCurrencySettings();

                boolean isCurrencyDetected=false;

                if(AppConfig.appModel.getSelectedCurrency()!=null) {
                    isCurrencyDetected = true;
                }

                if(isCurrencyDetected) {
                    checkLocationProviders();
                }else{
                    initDone = true;
                    routeNextScreen();
                }
            }
        } else {
            errorDescription.setText(getResources().getString(R.string.check_internet));
            errorLayout.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

    }



    /**
     * Continues after the 312 request from checkLocationPermission: a grant detects the location,
     * and a denial or a cancelled dialog (empty results) skips location and fetches store
     * settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 312: {

                locationRequested = false;
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    detectLocation();

                } else {
                    ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    fetchStoreSettings();

                }
                return;
            }
        }

    }


    /**
     * Location is tried only when the GPS or network provider is enabled; otherwise the flow goes
     * straight to store settings.
     */
    private void checkLocationProviders() {
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gpsEnabled || networkEnabled) {
            checkLocationPermission();
        } else {
            fetchStoreSettings();
        }
    }


    /**
     * Every currency path ends here. Shop settings load on an io thread and are observed on the
     * main thread, and each result sends request 60, whose reply routes on. On error, a cached
     * SHOP_RESPONSE still lets request 60 go out; without one, the error says check-internet when
     * offline and base_url_failure otherwise.
     */
    private void fetchStoreSettings() {
        new ShopRequest(SplashActivity.this)
                .loadShopSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bundle>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Bundle o) {
                        onBundleReceived(o);
                    }

                    public void onBundleReceived(Bundle msg) {

                        sendRequest(60, new Bundle());
                    }

                    @Override
                    public void onError(Throwable e) {


                        // Reads the same package-named file as the prefs field.
                        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);


                        String response = prefs.getString("SHOP_RESPONSE", "");
                        if (!TextUtils.isEmpty(response)) {
                            sendRequest(60, new Bundle());

                        } else {
                            if (!networkHelper.isConnected()) {
                                showError(getResources().getString(R.string.check_internet));
                            } else {
                                showError(getResources().getString(R.string.base_url_failure));
                            }


                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }



    /**
     * Without ACCESS_FINE_LOCATION the permission is requested once with code 312 and the flow
     * waits for onRequestPermissionsResult; while a request is pending, a second call returns with
     * nothing done.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!locationRequested) {
                locationRequested = true;
                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        312);
            }

        } else {

            detectLocation();
        }
    }

    /**
     * Takes the first non-null last known location from the enabled providers and reverse-geocodes
     * it, asking for up to 2 addresses and using the first address's country code. No address, a
     * geocoder exception, or no location manager fall back to fetchStoreSettings.
     */
    private void detectLocation() {

        if (locationManager != null) {
            Location location = null;
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown == null)
                    continue;
                if (location == null) {
                    location = lastKnown;
                    break;
                }
            }

            if(location!=null){
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                try {
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                    List<Address> addresses =
                            geocoder.getFromLocation(
                                    latitude,
                                    longitude,
                                    2);


                    if (null != addresses && !addresses.isEmpty()) {
                        Address address = addresses.get(0);

                        applyCountryCurrency(address.getCountryCode());


                    } else {
                        fetchStoreSettings();
                    }
                } catch (Exception ignored) {
                    fetchStoreSettings();
                }
            }else {
                // With no known location, the flow goes on without one. Updates are then requested
                // every 10000 ms (10 s) with a 0 m minimum distance on both providers, with this
                // activity as the listener, until it is destroyed.
                fetchStoreSettings();
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
            }
        }else {
            fetchStoreSettings();
        }



    }







    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    protected void onDestroy() {
        // Stops the updates detectLocation may have requested, so the location manager no longer
        // holds this activity.
        if (locationManager != null) locationManager.removeUpdates(this);
        super.onDestroy();
    }


    /**
     * Scans the available locales for the first one whose country equals the given code and turns
     * its currency into an auto-detected model. Example: "DE" finds a German locale and yields
     * EUR. A locale that throws is logged and the scan goes on. A null or unmatched code leads
     * only to fetchStoreSettings, which runs once per call either way.
     */
    public void applyCountryCurrency(String countryCode){

        boolean hasCurrency=false;
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            try {
                if (locale.getCountry().equals(countryCode)) {
                    Currency currentCurrency = Currency.getInstance(locale);
                    CurrencyModel autoDetectCurrency=new CurrencyModel();
                    autoDetectCurrency.setCurrency_code(currentCurrency.getCurrencyCode());
                    autoDetectCurrency.setName(currentCurrency.getDisplayName());
                    autoDetectCurrency.setAutoDetect(true);
                    applyCurrencyModel(autoDetectCurrency);
                    fetchStoreSettings();
                    hasCurrency=true;
                    break;
                }
            }catch(Exception e){
                Log.d("locale utill","e"+e);
            }

        }
        if(!hasCurrency){
            fetchStoreSettings();
        }

    }


    public static SplashActivity getInstance() {

        return instance;
    }

    /**
     * Routes service replies by message.what: 1 to handleResponse, 42 to handleNoopMessage and 60
     * to handleInitResult; all other codes go to the default Handler behaviour.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    handleResponse(msg);
                    break;
                case 42:
                    handleNoopMessage(msg);
                    break;

                case 60:
                    handleInitResult(msg);


                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private void handleNoopMessage(final Message msg) {


    }


}
