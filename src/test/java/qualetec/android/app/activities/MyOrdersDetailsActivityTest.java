/*
 * Drives MyOrdersDetailsActivity under Robolectric with orders served by the local backend.
 * start() resets the static AppConfig and SDKUtility state, activates app 1001, fetches its
 * app-settings JSON over HTTP, caches it under the review_client_details preference and passes its
 * ecomm block to AppConfigHelper, which is the state the screen builds its buttons and layout
 * from. fetch() loads an order through OrderRepository, and open() starts the screen with it and
 * waits until its option buttons have rendered. The text helpers flatten visible TextViews into
 * "|"-joined strings, so a whole layout can be compared in one assertion. Button clicks are
 * checked through the feature_details JSON of the next started activity.
 */
package qualetec.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StandInBackend;

import com.google.gson.JsonObject;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.core.callback.ApiCallbacks;
import ecommerce.plobalapps.shopify.core.config.ShopifyConfig;
import ecommerce.plobalapps.shopify.core.model.OrderModels.Order;
import ecommerce.plobalapps.shopify.core.repository.OrderRepository;
import ecommerce.plobalapps.shopify.data.models.Customer;

import host.Host;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import privaza.android.baselib.model.AppModel;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartHelper;
import qualetec.android.app.R;
import qualetec.android.app.helpers.AppConfigHelper;
import qualetec.android.app.orderconfirmation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersDetailsActivityTest {

    private StandInBackend backend;
    private Application app;

    /** The app as start-up leaves it: settings from the stand-in cached and applied. */
    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppConfig and SDKUtility are static and outlive a single test, so they are reset here;
        // the customer is cleared so every test starts signed out.
        AppConfig.appModel = new AppModel();
        AppConfig.clientBasicInfo = new ClientBasicInfo();
        AppConfig.clientBasicInfo.setCurrency("USD");
        // Layout type 1 is what the screen uses by default; opening from the confirmation screen
        // shows the type 2 layout instead.
        AppPreferences.ThemeSettings.INSTANCE.setOrederlayoutType("1");
        SDKUtility.setCustomer(null);
        backend = Host.startBackend();
        // The app is activated before its settings are requested.
        backend.activateApp("1001");
        Request request = new Request.Builder().url(backend.baseUrl() + "app-settings")
                .post(RequestBody.create("{\"app_key\":\"demo-app-key\"}", MediaType.parse("application/json"))).build();
        String settings;
        // try-with-resources closes the response once its body has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            settings = response.body().string();
        }
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.review_client_details), settings).commit();
        // Walks app.dependency_json.ecomm; if any level is missing a JSONException fails setup
        // before any test runs.
        AppConfigHelper.getInstance().saveEcommSettings(app,
                new JSONObject(settings).getJSONObject("app").getJSONObject("dependency_json").getJSONObject("ecomm"));
    }

    @After
    public void stop() {
        backend.stop();
    }

    private Order fetch(String id) throws Exception {
        // One-element arrays let the anonymous callback hand its result back to this method.
        Order[] got = new Order[1];
        Throwable[] failed = new Throwable[1];
        new OrderRepository(ShopifyConfig.getInstance(), SDKUtility.graphClient(), app, "test").getOrderById(new ID(id),
                new ApiCallbacks.ResponseCallback<Order>() {
                    @Override public void onResponse(Order order) { got[0] = order; }
                    @Override public void onError(Throwable e) { failed[0] = e; }
                });
        // If neither callback runs within 10 seconds, both slots stay null and fetch returns null.
        Host.runUntil(() -> got[0] != null || failed[0] != null, 10000);
        // A repository failure is rethrown with its cause, so the test fails showing that cause.
        if (failed[0] != null) throw new AssertionError(failed[0]);
        return got[0];
    }

    /** Opens the screen as the app does: the order under "extra_details", its list position under "Position". */
    private ActivityController<MyOrdersDetailsActivity> open(Order order, String source) throws Exception {
        // Position 4 is what backHandsTheOrderAndItsPositionBack expects to get back.
        Intent intent = new Intent(app, MyOrdersDetailsActivity.class).putExtra("extra_details", order).putExtra("Position", 4);
        if (source != null) intent.putExtra("source_screen", source);
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MyOrdersDetailsActivity> controller = Robolectric.buildActivity(MyOrdersDetailsActivity.class, intent).setup();
        MyOrdersDetailsActivity screen = controller.get();
        // The option buttons render after the screen has read its configuration, so every test
        // that reads or clicks them relies on this wait.
        Host.runUntil(() -> !buttons(screen).isEmpty(), 10000);
        return controller;
    }

    private static Order order(String json) throws Exception {
        // org.json accepts single-quoted strings and unquoted keys, which the inline orders and
        // conditions in these tests use.
        return new Order(new JSONObject(json));
    }

    /** The visible texts under the view, each followed by "|". */
    private static String texts(View v) {
        // A view that is not VISIBLE adds nothing, and neither does its subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Empty TextViews are skipped so they leave no stray "|"; for example a visible row
        // holding "Qty: 2" and an empty label yields "Qty: 2|".
        String out = v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
        // Depth-first in child order, so the string follows the on-screen order of the layout.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out += texts(((ViewGroup) v).getChildAt(i));
        return out;
    }

    private static String buttons(MyOrdersDetailsActivity screen) {
        return texts(screen.findViewById(R.id.option_listview));
    }

    /** Clicks the order button with that label under the view. */
    private static boolean click(View v, String label) {
        // Only views with the textview_repeat_order id are matched, and their label is compared
        // after trimming; the click goes to the label's grandparent, the row that holds the click
        // listener.
        if (v.getId() == R.id.textview_repeat_order && ((TextView) v).getText().toString().trim().equals(label)) {
            // Returns performClick's result, which is true only when a listener handled the click.
            return ((View) v.getParent().getParent()).performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            // The search stops at the first matching label.
            if (click(((ViewGroup) v).getChildAt(i), label)) return true;
        }
        return false;
    }

    /** The feature details of the container the screen opened. */
    private static JSONObject opened(MyOrdersDetailsActivity screen) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each click needs its own call
        // to see the launch it caused.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivityContainer.class.getName(), next.getComponent().getClassName());
        return new JSONObject(next.getStringExtra("feature_details"));
    }

    @Test
    public void showsAnOrderFromTheStoreWithItsButtonsAndRecommendations() throws Exception {
        MyOrdersDetailsActivity screen = open(fetch("1001"), null).get();
        String all = texts(screen.getWindow().getDecorView());
        // Passing all as the message prints the whole screen text if the assertion fails.
        assertTrue(all, all.contains("Order #1001|   |   20 Nov 2026|$90.00|Items 2|Payment Status : Paid|Fulfillment Status : Unfulfilled|"));
        assertEquals("Reorder|Cancel order|Track|Returns|", buttons(screen));
        assertEquals("Canvas Tote|Blue|Qty: 2|$25.00|Leather Wallet|Qty: 1|$40.00|", texts(screen.findViewById(R.id.order_details_lineitems)));
        View recommendations = screen.findViewById(R.id.order_details_recommendations);
        // Recommendations load after the screen opens, so their text is polled before it is
        // compared.
        Host.runUntil(() -> texts(recommendations).length() > 0, 10000);
        assertEquals("Leather Wallet|Wool Scarf|Travel Mug|", texts(recommendations));
        assertEquals("#1001", screen.getSupportActionBar().getTitle().toString());
        // The screen reports the view through Log under the "Analytics" tag, which ShadowLog
        // records.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("Order Viewed") && l.msg.contains("#1001")));

        // From the confirmation screen: layout type 2, the price beside the items, the title "Order Details".
        screen = open(fetch("1001"), app.getString(R.string.order_confirmation_screen)).get();
        all = texts(screen.getWindow().getDecorView());
        assertTrue(all, all.contains("Order ID: #1001|| 20 Nov 2026|Items 2|$90.00|Payment: Paid | Fulfillment: Unfulfilled|"
                + "Reorder|Cancel order|Track|Returns|Item Details|Canvas Tote|Blue   |   Qty: 2|$25.00|"));
        assertEquals("Order Details", screen.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void productTitlesComeFromTheStoreWhenThatSettingIsOn() throws Exception {
        // With product_title_fetch on, the line item title is replaced after the store's product
        // title arrives, so the wait polls for the full text.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("product_title_fetch", true).commit();
        View items = open(fetch("1001"), null).get().findViewById(R.id.order_details_lineitems);
        String shown = "Canvas Tote Bag|Blue|Qty: 2|$25.00|Leather Wallet|Qty: 1|$40.00|";
        Host.runUntil(() -> texts(items).equals(shown), 10000);
        assertEquals(shown, texts(items));
    }

    @Test
    public void fulfilledOrdersShowOneGroupPerFulfilmentWithItsActions() throws Exception {
        MyOrdersDetailsActivity screen = open(fetch("1002"), null).get();
        ViewGroup groups = screen.findViewById(R.id.order_details_lineitems);
        // One child view per fulfilment of order 1002.
        assertEquals(2, groups.getChildCount());
        assertEquals("Wool Scarf|Grey|Qty: 1|$35.00|Track package|", texts(groups.getChildAt(0)));
        assertEquals("Travel Mug|Qty: 2|$15.00|Track package|", texts(groups.getChildAt(1)));
        assertEquals("Reorder|Track|Returns|", buttons(screen));
        // A fulfilment without a tracking URL is tracked at the order's customer URL.
        assertTrue(click(groups.getChildAt(0), "Track package"));
        assertEquals("https://track.example.com/TRK2001", opened(screen).getJSONObject("elements_json").getString("webview_url"));
        assertTrue(click(groups.getChildAt(1), "Track package"));
        assertEquals("https://demo-store.myshopify.com/account/orders/st1002", opened(screen).getJSONObject("elements_json").getString("webview_url"));

        // Partially fulfilled: the fulfilment, then what remains (the wallet was fully fulfilled).
        screen = open(fetch("1003"), null).get();
        groups = screen.findViewById(R.id.order_details_lineitems);
        assertEquals(2, groups.getChildCount());
        assertEquals("Canvas Tote|Green|Qty: 1|$25.00|Leather Wallet|Qty: 1|$40.00|Track package|", texts(groups.getChildAt(0)));
        // The price of the remaining items is not fixed here, so only its presence is checked with
        // a regex.
        assertTrue(texts(groups.getChildAt(1)), texts(groups.getChildAt(1)).matches("Canvas Tote\\|Green\\|Qty: 2\\|[^|]+\\|"));
    }

    @Test
    public void reorderPutsTheOrderedItemsInTheCartAndOpensIt() throws Exception {
        MyOrdersDetailsActivity screen = open(fetch("1003"), null).get();
        assertTrue(click(screen.findViewById(R.id.option_listview), "Reorder"));
        JSONObject cart = opened(screen);
        // Reorder opens container 2, the Cart feature.
        assertEquals("2", cart.getString("container_id"));
        assertEquals("Cart", cart.getString("feature_name"));
        Map<String, Integer> items = new HashMap<>();
        // Items are added to the cart asynchronously, so the wait covers both the item count and
        // the cart badge text.
        Host.runUntil(() -> CartHelper.getInstance(app).getCartItems().size() == 2 && "2".contentEquals(screen.cartTextView.getText()), 10000);
        for (ShoppingCartItem item : CartHelper.getInstance(app).getCartItems()) items.put(item.getVariant_id(), item.getQuantity());
        // Quantities are keyed by variant id; two distinct variants end up in the cart, matching
        // the badge count of 2.
        assertEquals(Map.of("5012", 3, "5021", 1), items);
        assertEquals("2", screen.cartTextView.getText().toString());
    }

    @Test
    public void cancelCancelsAndRefundsAtTheStoreThenTheOrderReloadsOnResume() throws Exception {
        ActivityController<MyOrdersDetailsActivity> controller = open(fetch("1001"), null);
        MyOrdersDetailsActivity screen = controller.get();
        assertTrue(click(screen.findViewById(R.id.option_listview), "Cancel order"));
        JsonObject order = backend.store.order("1001");
        // Cancellation reaches the backend asynchronously, so the wait polls for the refund it
        // records.
        assertTrue(Host.runUntil(() -> order.getAsJsonArray("refunds").size() > 0, 10000));
        assertFalse(order.get("cancelled_at").isJsonNull());
        JsonObject refund = order.getAsJsonArray("refunds").get(0).getAsJsonObject();
        assertEquals(2, refund.getAsJsonArray("refund_line_items").size());
        JsonObject transaction = refund.getAsJsonArray("transactions").get(0).getAsJsonObject();
        // The refund transaction covers the full order total of 90.00 shown on the screen.
        assertEquals("refund 90.00", transaction.get("kind").getAsString() + " " + transaction.get("amount").getAsString());
        assertEquals("refunded", order.get("financial_status").getAsString());

        // Pausing and resuming reloads the order, so the screen shows the Refunded status and
        // drops the Cancel order button.
        controller.pause().resume();
        assertTrue(Host.runUntil(() -> texts(screen.findViewById(R.id.order_details_payment_status)).contains("Refunded"), 10000));
        assertEquals("Reorder|Track|Returns|", buttons(screen));
    }

    @Test
    public void cancellingAnUnpaidOrderRecordsARefundThatMovesNoMoney() throws Exception {
        // Marks the order unpaid at the backend before the screen fetches it.
        backend.store.order("1001").addProperty("financial_status", "pending");
        MyOrdersDetailsActivity screen = open(fetch("1001"), null).get();
        assertTrue(click(screen.findViewById(R.id.option_listview), "Cancel order"));
        JsonObject order = backend.store.order("1001");
        assertTrue(Host.runUntil(() -> order.getAsJsonArray("refunds").size() > 0, 10000));
        // An unpaid order ends up voided, and its refund has no transactions.
        assertEquals("voided", order.get("financial_status").getAsString());
        assertEquals(0, order.getAsJsonArray("refunds").get(0).getAsJsonObject().getAsJsonArray("transactions").size());
    }

    @Test
    public void linksOpenTheContainerWithTheirPlaceholdersFilled() throws Exception {
        // Signed in so the Returns link can carry the customer's email.
        signIn();
        MyOrdersDetailsActivity screen = open(fetch("1001"), null).get();
        assertTrue(click(screen.findViewById(R.id.option_listview), "Track"));
        JSONObject track = opened(screen);
        assertEquals("Track", track.getString("feature_name"));
        // The order name "#1001" is URL-encoded as %231001 when it fills the link.
        assertEquals("https://track.example.com/?order=%231001&id=1001", track.getJSONObject("elements_json").getString("webview_url"));
        assertTrue(click(screen.findViewById(R.id.option_listview), "Returns"));
        JSONObject web = opened(screen);
        assertEquals("#1001", web.getString("feature_name"));
        assertEquals("https://demo-store.myshopify.com/account/orders/st1001/returns?email=sara@example.com",
                web.getJSONObject("elements_json").getString("webview_url"));
    }

    @Test
    public void backHandsTheOrderAndItsPositionBack() throws Exception {
        MyOrdersDetailsActivity screen = open(fetch("1001"), null).get();
        screen.onBackPressed();
        // Back finishes the screen with RESULT_OK and returns the same order and list position it
        // was opened with.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(4, result.getIntExtra("Position", -1));
        assertEquals("#1001", ((Order) result.getParcelableExtra("extra_details")).getName());
    }

    /**
     * Sets both the SDK customer and the ID preference, which is how the screen sees a signed-in
     * customer.
     */
    private void signIn() {
        Customer customer = new Customer();
        customer.id = "7001";
        customer.email = "sara@example.com";
        SDKUtility.setCustomer(customer);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("ID", "7001").commit();
    }

    @Test
    public void buttonConditionsMustAllHoldComparedIgnoringCase() throws Exception {
        ConfigModel config = new ConfigModel();
        config.setObject3(order("{'id':8,'created_at':'2026-11-01T10:00:00Z','financial_status':'paid','fulfillment_status':'fulfilled'}"));
        AppConfigHelper helper = AppConfigHelper.getInstance();
        // No conditions at all count as holding.
        assertTrue(helper.evaluateConditions(null, config));
        // Every condition must hold, and values are compared ignoring case: 'fulfilled' equals
        // 'fulfilled', and 'paid' is not equal to 'REFUNDED', so the result is true.
        assertTrue(helper.evaluateConditions(new JSONArray("[{field:'fulfillment_status',operator:'equals',value:'fulfilled'},"
                + "{field:'financial_status',operator:'not_equals',value:'REFUNDED'}]"), config));
        // 'PAID' matches 'paid' ignoring case, but the order is fulfilled, not 'UNFULFILLED', so
        // one failing condition makes the whole result false.
        assertFalse(helper.evaluateConditions(new JSONArray("[{field:'financial_status',operator:'equals',value:'PAID'},"
                + "{field:'fulfillment_status',operator:'equals',value:'UNFULFILLED'}]"), config));
        // An operator other than equals or not_equals throws a JSONException.
        assertThrows(JSONException.class, () -> helper.evaluateConditions(
                new JSONArray("[{field:'financial_status',operator:'greater',value:'PAID'}]"), config));
    }

    @Test
    public void partialFulfilmentsReduceTheRemainingQuantitiesAndFulfilledOnesTakeTheOrderPrices() throws Exception {
        String items = "'line_items':[{'variant_id':1,'title':'Tote','quantity':3,'price':'25.00'},"
                + "{'variant_id':2,'title':'Mug','quantity':2,'price':'15.00'},{'variant_id':3,'title':'Scarf','quantity':1,'price':'35.00'}],";
        // Tote is fulfilled 1 + 2 = 3 of 3 across two fulfilments, Mug 1 of 2, Scarf 0 of 1,
        // giving two fulfilment groups plus a third group holding Mug 1 and Scarf 1.
        MyOrdersDetailsActivity screen = open(order("{'id':9,'name':'#9','created_at':'2026-11-01T10:00:00Z','financial_status':'paid',"
                + "'fulfillment_status':'partial'," + items + "'fulfillments':["
                + "{'tracking_url':'https://t/1','line_items':[{'variant_id':1,'title':'Tote','quantity':1,'price':'25.00'},"
                + "{'variant_id':2,'title':'Mug','quantity':1,'price':'15.00'}]},"
                + "{'tracking_url':'https://t/2','line_items':[{'variant_id':1,'title':'Tote','quantity':2,'price':'25.00'}]}]}"), null).get();
        ViewGroup groups = screen.findViewById(R.id.order_details_lineitems);
        assertEquals(3, groups.getChildCount());
        String remaining = texts(groups.getChildAt(2));
        assertTrue(remaining, remaining.matches("Mug\\|Qty: 1\\|[^|]+\\|Scarf\\|Qty: 1\\|\\$35.00\\|"));
        // The screen's list of unfulfilled items agrees: its second entry has quantity 1.
        assertEquals(1, screen.getOrderItem().getUnfulfilledLineItems().get(1).quantity);

        // Fully fulfilled: the fulfilment's items show the order's prices.
        screen = open(order("{'id':8,'name':'#8','created_at':'2026-11-01T10:00:00Z','financial_status':'paid','fulfillment_status':'fulfilled',"
                + items + "'fulfillments':[{'line_items':[{'variant_id':3,'title':'Scarf','quantity':1},{'variant_id':1,'title':'Tote','quantity':3}]}]}"), null).get();
        assertEquals("Scarf|Qty: 1|$35.00|Tote|Qty: 3|$25.00|", texts(screen.findViewById(R.id.order_details_lineitems)));
    }

    @Test
    public void placeholdersAreFilledFromTheOrderTheShopAndTheSignedInCustomer() throws Exception {
        // The shop domain fills the shop placeholders in the expected string.
        AppConfig.clientBasicInfo.setMyshopify_domain("demo-store.myshopify.com");
        MyOrdersDetailsActivity screen = open(fetch("1001"), null).get();
        String all = "REPLACE_CUSTOMER_EMAIL REPLACE_CUSTOMER_ID REPLACE_STATUS_URL REPLACE_ORDER_ID REPLACE_ORDER_NAME "
                + "REPLACE_CUSTOMER_URL REPLACE_SHOP_DOMAIN REPLACE_SHOP_URL REPLACE_TRACKING_URL";
        String filled = "https://demo-store.myshopify.com/orders/st1001/authenticate?key=k1001 1001 %231001 "
                + "https://demo-store.myshopify.com/account/orders/st1001 demo-store.myshopify.com https://" + backend.store.host()
                + " demo-store.myshopify.com";
        // While signed out, the customer email and id placeholders stay as written, and the order
        // and shop placeholders are filled.
        assertEquals("REPLACE_CUSTOMER_EMAIL REPLACE_CUSTOMER_ID " + filled, screen.resolveUrlPlaceholders(all));
        signIn();
        // After signIn() the customer placeholders are filled too, and the rest is unchanged.
        assertEquals("sara@example.com 7001 " + filled, screen.resolveUrlPlaceholders(all));
    }
}
