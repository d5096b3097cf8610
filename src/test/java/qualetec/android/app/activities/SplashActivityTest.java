/*
 * Runs SplashActivity end to end against the local backend: expiry, settings fetch and caching,
 * routing to the main menu, login or onboarding screens, offline and failure views, logout when
 * accounts are disabled, currency choice and location. setUp resets the static AppConfig models,
 * integrations and Intercom user, pins the default locale to US and grants fine location, because
 * these globals outlive a test; tearDown restores the locale. Tests change what the backend serves
 * through backend.app() and edit(), then launch() runs the splash until it starts an activity or
 * shows one of its error views. relaunch() repeats a launch with the cached customer account
 * settings and selected currency dropped, so routing waits for the fresh reply.
 */
package qualetec.android.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import backend.StandInBackend;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.models.Customer;
import ecommerce.plobalapps.shopify.sdk.models.Checkout;
import host.Host;
import io.intercom.android.sdk.Intercom;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import privaza.android.baselib.model.AppModel;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.LimeSpotModel;
import privaza.android.baselib.utils.AppConfig;
import qualetec.android.app.MainMenuTypeSeven;
import qualetec.android.app.MainMenuTypeThree;
import qualetec.android.app.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StandInBackend backend;
    private Application app;
    private SharedPreferences prefs;
    /**
     * Captured when the test object is built, so tearDown can restore the locale the tests change.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppConfig.appModel = new AppModel();
        AppConfig.limeSpot = new LimeSpotModel();
        AppConfig.clientBasicInfo = new ClientBasicInfo();
        AppConfig.integrations.clear();
        Intercom.client().registerIdentifiedUser(null);
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
        // Granted up front so no permission prompt interrupts the flow; the location test denies
        // it on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        backend = Host.startBackend();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        backend.stop();
    }

    private JsonObject ecomm() {
        return backend.app().getAsJsonObject("settings").getAsJsonObject("dependency_json").getAsJsonObject("ecomm");
    }

    /** Changes the served settings (a new modified_date marks them changed). */
    private JsonObject edit(String date) {
        // Only a changed modified_date makes the splash treat the served settings as new.
        backend.app().getAsJsonObject("settings").addProperty("modified_date", date);
        return ecomm();
    }

    private static boolean shown(SplashActivity s, int id) {
        return s.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private SplashActivity start(Intent intent) throws Exception {
        // Clears earlier launches so the intents checked next come from this launch only.
        shadowOf(app).clearNextStartedActivities();
        // With no intent the app is launched as a user would start it; otherwise the splash is
        // built with the given intent.
        return (SplashActivity) (intent == null ? Host.launch()
                : Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
    }

    /** Launches the splash and runs it until it opens a screen or shows an error. */
    private SplashActivity launch(Intent intent) throws Exception {
        SplashActivity s = start(intent);
        // A timeout on all three outcomes fails the test through assertTrue.
        assertTrue(Host.runUntil(() -> shadowOf(s).peekNextStartedActivity() != null
                || shown(s, R.id.rlErrorView) || shown(s, R.id.error_Splash), 10000));
        return s;
    }

    /** A later launch that waits for request 1's reply before routing (no customer account settings cached). */
    private Intent relaunch() throws Exception {
        prefs.edit().remove("customer_account_settings").commit();
        AppConfig.appModel.setSelectedCurrency(null);
        return shadowOf(launch(null)).getNextStartedActivity();
    }

    private static String opened(Intent next) {
        return next.getComponent().getClassName();
    }

    private static String currency() {
        CurrencyModel c = AppConfig.appModel.getSelectedCurrency();
        // "none" when no currency is selected, else the code and rate, for example "GBP 0.79".
        return c == null ? "none" : c.getCurrency_code() + " " + c.getRate();
    }

    @Test
    public void shippedAppEndsOnTheExpiryViewWithTheServersMessage() throws Exception {
        // The app was never activated, so the splash stops on the expiry view and the platform
        // stays empty.
        SplashActivity splash = launch(null);
        assertTrue(shown(splash, R.id.rlErrorView));
        assertTrue(Host.visibleTexts(splash).contains(backend.app().get("expired_message").getAsString()));
        assertEquals("", AppConfig.appModel.getPlatform());
    }

    @Test
    public void activeAppFetchesSettingsAndOpensTheMainMenu() throws Exception {
        backend.activateApp("1001");
        SplashActivity splash = launch(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuTypeThree.class.getName(), opened(next));
        assertEquals("{\"feature_name\":\"home\"}", next.getStringExtra("feature_json"));
        assertTrue(splash.isFinishing());
        assertTrue(shown(splash, R.id.imageView));
        assertEquals("shopify", AppConfig.appModel.getPlatform());
        assertEquals("GBP 0.79", currency());
        assertEquals("demo-store.myshopify.com", AppConfig.clientBasicInfo.getMyshopify_domain());
        assertNotNull(Intercom.client().getRegisteredUser());
        // The LimeSpot token and device registration finish after routing, so they are polled.
        assertTrue(Host.runUntil(() -> "ls-token-1001".equals(AppConfig.limeSpot.accessToken) && !backend.devices.isEmpty(), 5000));
        assertTrue(prefs.getLong("LIMESPOTEXPIRE_DATE", 0) > System.currentTimeMillis());
        JsonObject device = backend.devices.get(0);
        assertEquals(prefs.getString("push_token", ""), device.get("device_token").getAsString());
        assertEquals("demo-app-key", device.get("app_key").getAsString());
        // first_launch is stored in seconds, and the check allows a 60-second margin.
        assertEquals(System.currentTimeMillis() / 1000, prefs.getLong("first_launch", -1), 60);
    }

    @Test
    public void menuTypeSevenGetsTheDeepLinkExtrasAndTheThemeHidesTheLogo() throws Exception {
        backend.activateApp("1001");
        edit("2026-12-02").addProperty("menu_type", "7");
        backend.app().getAsJsonObject("settings").getAsJsonObject("theme_json").addProperty("show_logo_on_splash", "0");
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://shop.test/products/1");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setData(Uri.parse("https://shop.test/p")).putExtra("al_applink_data", appLink)
                .putExtra("target_url", "https://shop.test/other").putExtra("feature_json", "{\"feature_name\":\"cart\"}")
                .putExtra("stream_id", "s1").putExtra("live_streaming_redirect", true);
        SplashActivity splash = launch(intent);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuTypeSeven.class.getName(), opened(next));
        // The target_url inside al_applink_data wins over the plain target_url extra.
        assertEquals("https://shop.test/products/1", next.getStringExtra("target_url"));
        assertEquals("{\"feature_name\":\"cart\"}", next.getStringExtra("feature_json"));
        assertEquals("s1", next.getStringExtra("stream_id"));
        assertTrue(next.getBooleanExtra("live_streaming_redirect", false));
        assertEquals(Uri.parse("https://shop.test/p"), next.getData());
        assertFalse(shown(splash, R.id.imageView));
    }

    @Test
    public void loginScreenIntegrationOpensLoginAndALoginResultRoutesOn() throws Exception {
        backend.activateApp("1001");
        edit("2026-12-02").add("integrations", JsonParser.parseString("[{\"id\":\"loginscreen\",\"details\":{}}]"));
        SplashActivity splash = launch(null);
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened(login));
        // Login is started for a result with request code 201, and the splash stays open to
        // receive it.
        assertEquals(201, shadowOf(splash).getNextStartedActivityForResult().requestCode);
        assertFalse(splash.isFinishing());
        // Preferences are written as a completed login would leave them, before the result is
        // delivered.
        prefs.edit().putString("ID", "42").putString("EMAIL", "a@shop.test").commit();
        shadowOf(splash).receiveResult(login, android.app.Activity.RESULT_OK, new Intent().putExtra("login", 10));
        assertEquals(MainMenuTypeThree.class.getName(), opened(shadowOf(splash).getNextStartedActivity()));
        // The Intercom user is registered with the ID from that login.
        assertEquals("42", Intercom.client().getRegisteredUser().getUserId());
    }

    @Test
    public void webviewIntegrationShowsTheOnboardingPageOverTheMainMenuOnFirstLaunchOnly() throws Exception {
        backend.activateApp("1001");
        edit("2026-12-02").add("integrations", JsonParser.parseString(
                "[{\"id\":\"webview\",\"details\":{\"script\":{\"url\":\"{{base}}onboarding\"},\"display\":\"first_launch\"}}]"));
        SplashActivity splash = launch(null);
        Intent page = shadowOf(splash).getNextStartedActivity();
        // The onboarding container is started before the main menu.
        assertEquals(MainActivityContainer.class.getName(), opened(page));
        assertEquals(MainMenuTypeThree.class.getName(), opened(shadowOf(splash).getNextStartedActivity()));
        assertEquals(backend.app().get("onboarding_page").getAsString(), page.getStringExtra("response_data"));
        assertEquals(backend.baseUrl() + "onboarding", new org.json.JSONObject(page.getStringExtra("feature_details"))
                .getJSONObject("elements_json").getString("webview_url"));
        Intent second = relaunch();
        assertEquals(MainMenuTypeThree.class.getName(), opened(second));
        // On the second launch only the main menu starts, with no onboarding page.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineShowsCheckInternetAndRetryStartsAgain() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = launch(null);
        assertTrue(Host.visibleTexts(splash).contains(app.getString(R.string.check_internet)));
        shadowOf(cm).setActiveNetworkInfo(online);
        splash.findViewById(R.id.error_screen_retry_btn).performClick();
        // Retrying once back online reaches the expiry view, since this app was never activated.
        assertTrue(Host.runUntil(() -> shown(splash, R.id.rlErrorView), 10000));
        assertFalse(shown(splash, R.id.error_Splash));
    }

    @Test
    public void noReplyWithoutCacheIsABaseUrlFailureAndOtherFailuresShowTheirMessage() throws Exception {
        // Nothing listens on port 1, so with no cached settings the splash shows the base URL
        // failure.
        prefs.edit().putString("base_url", "http://127.0.0.1:1/").commit();
        SplashActivity splash = launch(null);
        assertTrue(Host.visibleTexts(splash).contains(app.getString(R.string.base_url_failure)));
        // A hand-built failed reply for request 1 is sent to the splash's private messenger, which
        // shows the reply's message in its error view and not the expiry view.
        Message reply = Message.obtain(null, 1);
        reply.getData().putBoolean("REQUEST_STATUS", false);
        reply.getData().putString("RESPONSE", "{\"status\":500,\"error\":2,\"message\":\"Server busy\"}");
        ((Messenger) ReflectionHelpers.getField(splash, "messenger")).send(reply);
        assertTrue(Host.runUntil(() -> Host.visibleTexts(splash).contains("Server busy"), 2000));
        assertFalse(shown(splash, R.id.rlErrorView));
    }

    @Test
    public void disabledCustomerAccountLogsOutAndClearsTheCheckout() throws Exception {
        backend.activateApp("1001");
        edit("2026-12-02").addProperty("customer_account", "disabled");
        prefs.edit().putString("ID", "42").putString("checkout_id", "c1").putString("checkout_type", "web").commit();
        SDKUtility.setCustomer(new Customer());
        SDKUtility.getInstance(app).setCheckoutNew(new Checkout());
        SplashActivity splash = launch(null);
        assertEquals(MainMenuTypeThree.class.getName(), opened(shadowOf(splash).getNextStartedActivity()));
        // All three saved keys are removed.
        assertFalse(prefs.contains("ID") || prefs.contains("checkout_id") || prefs.contains("checkout_type"));
        assertNull(SDKUtility.getCustomer());
        assertNull(SDKUtility.getInstance(app).getCheckoutNew());
        assertNull(Intercom.client().getRegisteredUser().getUserId());
    }

    @Test
    public void settingsAreCachedBroadcastOnlyWhenModifiedAndUsedWhenTheReplyIsEmpty() throws Exception {
        backend.activateApp("1001");
        int[] updates = {0};
        // Counts init_update_broadcast broadcasts across every launch in this test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates[0]++;
            }
        }, new IntentFilter("init_update_broadcast"));
        launch(null);
        long firstLaunch = prefs.getLong("first_launch", -1);
        // The first fetch caches the settings and broadcasts once.
        assertTrue(Host.runUntil(() -> updates[0] == 1, 2000));
        assertTrue(prefs.getString("review_client_details", "").contains("2026-12-01 10:00:00"));
        relaunch();
        // Runs the looper 300 ms so a stray broadcast would arrive; unchanged settings send none.
        Host.runUntil(() -> false, 300);
        assertEquals(1, updates[0]);
        backend.app().getAsJsonObject("settings").getAsJsonObject("theme_json").addProperty("show_logo_on_splash", "0");
        edit("2026-12-02");
        relaunch();
        // A new modified_date sends a second broadcast and replaces the cached settings.
        assertTrue(Host.runUntil(() -> updates[0] == 2, 2000));
        assertTrue(prefs.getString("review_client_details", "").contains("2026-12-02"));
        prefs.edit().putString("base_url", "http://127.0.0.1:1/").commit();
        prefs.edit().remove("customer_account_settings").commit();
        // With the backend unreachable, the cached settings still route to the main menu, hide the
        // logo as the cached theme says, and leave first_launch unchanged.
        SplashActivity cached = launch(null);
        assertEquals(MainMenuTypeThree.class.getName(), opened(shadowOf(cached).getNextStartedActivity()));
        assertFalse(shown(cached, R.id.imageView));
        assertEquals(firstLaunch, prefs.getLong("first_launch", -1));
    }

    @Test
    public void currencyIsTheSelectionElseTheLocalesElseTheDefaultWithTheStoredRate() throws Exception {
        backend.activateApp("1001");
        Locale.setDefault(Locale.GERMANY);
        prefs.edit().putString("selected_currency", "{currency_code:'USD'}").commit();
        relaunch();
        // A stored selection wins over the locale and comes with rate 1.0.
        assertEquals("USD 1.0", currency());
        prefs.edit().remove("selected_currency").commit();
        relaunch();
        // With no selection, the German locale picks EUR at 0.92.
        assertEquals("EUR 0.92", currency());
        JsonObject multi = edit("2026-12-02").getAsJsonObject("settings").getAsJsonObject("currency").getAsJsonObject("multi_currency");
        multi.addProperty("auto_detect", false);
        multi.addProperty("default_currency", "GBP");
        multi.getAsJsonObject("conversion_rates").addProperty("url", "{{base}}no-rates");
        prefs.edit().putString("GBPCURRENCY_RATE", "0.5").commit();
        relaunch();
        // With auto-detect off, default GBP and a rates URL that is not served, the stored rate of
        // 0.5 is used.
        assertEquals("GBP 0.5", currency());
        prefs.edit().remove("GBPCURRENCY_RATE").remove("modified_date").commit();
        relaunch();
        // Without a stored rate and with modified_date cleared, no currency is selected.
        assertEquals("none", currency());
        multi.addProperty("enabled", false);
        edit("2026-12-03");
        AppConfig.appModel.setSelectedCurrency(new CurrencyModel());
        assertEquals(MainMenuTypeThree.class.getName(), opened(relaunch()));
        // With multi-currency disabled, the selection set just before the launch is cleared.
        assertEquals("none", currency());
    }

    @Test
    public void locationAsksPermissionGoesOnWithoutAnAnswerOrAddressStopsItsUpdatesAndMapsACountryToItsCurrency() throws Exception {
        backend.activateApp("1001");
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity asking = start(null);
        assertTrue(Host.runUntil(() -> shadowOf(asking).getLastRequestedPermission() != null, 10000));
        // Without permission the splash asks for it with request code 312.
        assertEquals(312, shadowOf(asking).getLastRequestedPermission().requestCode);
        asking.onRequestPermissionsResult(312, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial does not stop the splash; it still goes on and finishes.
        assertTrue(Host.runUntil(() -> asking.isFinishing(), 10000));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No known location: updates are asked for, and stop when the splash is destroyed.
        ActivityController<SplashActivity> noFix = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Host.runUntil(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty(), 10000));
        noFix.destroy();
        // Destroying the splash removes its update listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertEquals(MainMenuTypeThree.class.getName(), opened(relaunch()));
        SplashActivity splash = SplashActivity.getInstance();
        splash.applyCountryCurrency("DE");
        // DE maps to EUR at 0.92.
        assertEquals("EUR 0.92", currency());
        splash.applyCountryCurrency("BR");
        // BR leaves the selection as it was, still EUR at 0.92.
        assertEquals("EUR 0.92", currency());
    }
}
