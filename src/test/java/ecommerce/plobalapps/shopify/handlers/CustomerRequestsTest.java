/*
 * Exercises customer account deletion and social login against the backend from Host.startBackend.
 * Each test gets a fresh backend and a session in which customer 7001 is both the SDK customer and
 * the ID/EMAIL pair in the app's preferences. Deletion replies arrive as Messages on a main-looper
 * Handler and are recorded as "what:message" strings. Login results arrive through an RxJava
 * observer on the main thread. Both helpers pump the main looper with Host.runUntil until a result
 * appears or 10 seconds pass.
 */
package ecommerce.plobalapps.shopify.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import backend.StandInBackend;
import com.google.gson.JsonObject;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.models.Customer;
import host.Host;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.PlobalFunctions;

@RunWith(RobolectricTestRunner.class)
public class CustomerRequestsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The package-named private preferences file: setUp writes the ID and EMAIL keys here, and one
     * test points base_url elsewhere through it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    /** What the messenger was told: "what:message". */
    private final List<String> told = new ArrayList<>();
    /**
     * The Handler sits on the main looper, so replies are recorded only while that looper runs,
     * which is why delete() waits with Host.runUntil instead of asserting at once.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            // A reply without a "message" string is recorded with the text null, as in the
            // expected "23:null".
            told.add(m.what + ":" + m.getData().getString("message"));
        }
    });
    private StandInBackend backend;
    private Customer sara;

    @Before
    public void setUp() throws Exception {
        // A new backend for every test, so customers deleted or created by one test never reach
        // the next; tearDown stops it.
        backend = Host.startBackend();
        PlobalFunctions.getInstance(app).prepareSession();
        sara = new Customer();
        sara.id = "7001";
        sara.email = "sara@example.com";
        SDKUtility.setCustomer(sara);
        // commit() writes synchronously, so the keys are in place before any request reads them.
        prefs.edit().putString("ID", "7001").putString("EMAIL", "sara@example.com").commit();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void delete() throws Exception {
        new CustomerDeleter(5, messenger, app, "Account", "116").start();
        // The wait ends at the first recorded reply, and a timeout fails the test through
        // assertTrue.
        assertTrue(Host.runUntil(() -> !told.isEmpty(), 10000));
    }

    /** Social login as the app subscribes to it: the customer, or the error. */
    private Object login(Customer customer, String type) throws Exception {
        JSONObject details = new JSONObject().put("api_key", "demo-api-key").put("app_id", "1001");
        // Holds either the emitted Customer or the Throwable, and callers tell the two apart with
        // instanceof.
        AtomicReference<Object> out = new AtomicReference<>();
        // The request runs on a new thread and results are observed on the main thread, so out is
        // only set while Host.runUntil pumps the main looper.
        new SocialLoginRequest(app, details, customer, type).sendSocialLogin().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Customer>() {
                    @Override public void onNext(Customer c) { out.set(c); }
                    @Override public void onError(Throwable e) { out.set(e); }
                    @Override public void onComplete() { }
                });
        assertTrue(Host.runUntil(() -> out.get() != null, 10000));
        return out.get();
    }

    /** The customer the stand-in holds with this field's value. */
    private JsonObject stored(String field, String value) {
        // Linear scan that returns the first customer whose field equals value, or null when none
        // does; the deletion tests use the null to see whether the backend still holds the
        // customer.
        for (int i = 0; i < backend.customers().size(); i++) {
            JsonObject c = backend.customers().get(i).getAsJsonObject();
            if (c.get(field).getAsString().equals(value)) return c;
        }
        return null;
    }

    @Test
    public void deletionTellsTheServersMessageAndLogsTheCustomerOut() throws Exception {
        delete();
        // A successful deletion sends two replies: the server's message under what 5, then what 23
        // with no message text.
        assertEquals(Arrays.asList("5:Your account has been deleted.", "23:null"), told);
        assertFalse(Utility.getInstance(app).IsUserLoggedIn());
        assertNull(SDKUtility.getCustomer());
        assertNull(stored("id", "7001"));
    }

    @Test
    public void deletionErrorsSendTheirMessageAndKeepTheCustomer() throws Exception {
        // With an id the backend does not know, only its error text comes back under what 5, and
        // no logout reply follows.
        sara.id = "404";
        delete();
        assertEquals(Arrays.asList("5:No such customer."), told);

        told.clear();
        sara.id = "7001";
        // Pointing base_url at a path the backend does not serve yields an HTTP 404, whose status
        // and text become the message; the customer then stays logged in locally and on the
        // backend.
        prefs.edit().putString("base_url", backend.baseUrl() + "gone/").commit();
        delete();
        assertEquals(Arrays.asList("5:HTTP 404: Not found: gone/customer-delete"), told);
        assertTrue(Utility.getInstance(app).IsUserLoggedIn());
        assertNotNull(SDKUtility.getCustomer());
        assertNotNull(stored("id", "7001"));
    }

    @Test
    public void socialLoginReturnsTheCustomerWithThePasswordDecoded() throws Exception {
        Customer facebook = new Customer();
        facebook.id = "fb-5001";
        // An empty type is a plain login, and the returned password is already decoded.
        assertEquals("s3cret-Pass", ((Customer) login(facebook, "")).password);
    }

    @Test
    public void passwordRoundTripAndPreviewCode() throws Exception {
        Customer newcomer = new Customer();
        newcomer.id = "fb-6002";
        newcomer.email = "omar@example.com";
        // "UPDATE" fails for a customer the backend does not yet hold; the plain login that
        // follows creates it, and the password it returns is the one the backend stored.
        assertTrue(login(newcomer, "UPDATE") instanceof Throwable);
        String made = ((Customer) login(newcomer, "")).password;
        assertEquals(made, stored("email", "omar@example.com").get("password").getAsString());

        // A long non-ASCII password is updated, then read back by a plain login sent with an empty
        // password.
        newcomer.password = "n3w Pässword, long enough to wrap its base64 line at 76 characters!";
        assertEquals(newcomer.password, ((Customer) login(newcomer, "UPDATE")).password);
        newcomer.password = "";
        assertEquals("n3w Pässword, long enough to wrap its base64 line at 76 characters!", ((Customer) login(newcomer, "")).password);

        // In a preview app, only the preview code the backend accepts lets the login through; any
        // other code yields an error.
        AppConfig.appModel.setIs_preview_app(true);
        prefs.edit().putString("preview_code", "PV-9999").commit();
        assertTrue(login(newcomer, "") instanceof Throwable);
        prefs.edit().putString("preview_code", "PV-1001").commit();
        assertTrue(login(newcomer, "") instanceof Customer);
    }
}
