/*
 * Drives MainActivityContainer with an "order_confirmation" bundle, and OrderConfirmationSheet,
 * under Robolectric, and checks what both confirmation views show and where their buttons lead.
 * Before every test, start() starts the backend through Host and writes a money format and
 * checkout id to the app's shared preferences. It then clears the SDK's checkout, web checkout
 * data, customer and cart, and stores a fresh OrderSummaryRulesTest.checkout(), with its order
 * removed, as the new checkout. screen() builds the activity, view() takes its first fragment's
 * view, sheet() shows a sheet and drains the main looper, and started() polls for the next
 * launched activity. Results that arrive later are awaited through Host.runUntil with a 10-second
 * limit.
 */
package qualetec.android.app.orderconfirmation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qualetec.android.app.orderconfirmation.OrderSummaryRulesTest.shown;
import static qualetec.android.app.orderconfirmation.OrderSummaryRulesTest.text;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import backend.StandInBackend;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.core.model.LineItem;
import ecommerce.plobalapps.shopify.core.model.OrderModels.Order;
import ecommerce.plobalapps.shopify.sdk.models.CartUtils;
import ecommerce.plobalapps.shopify.sdk.models.Checkout;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import privaza.android.baselib.model.AppModel;
import privaza.android.baselib.model.GiftCard;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.CartHelper;
import qualetec.android.app.MainMenuTypeSeven;
import qualetec.android.app.MainMenuTypeThree;
import qualetec.android.app.R;
import qualetec.android.app.activities.ContactUsActivity;
import qualetec.android.app.activities.MainActivityContainer;
import qualetec.android.app.activities.MyOrdersDetailsActivity;

/** What the confirmation screen (hosted by MainActivityContainer) and the sheet do, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmationTest {
    private Application app;
    /**
     * Kept only so that stop() can shut down the backend that each test started.
     */
    private StandInBackend backend;
    /**
     * The SDKUtility singleton, through which tests seed and read checkouts, discounts and the
     * customer.
     */
    private SDKUtility sdk;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Host.startBackend();
        // Amounts render through this format, so 100.00 shows as "$100.00". The fetch tests
        // overwrite checkout_id with an empty string before building the screen.
        prefs().putString("money_format", "${{amount}}").putString("checkout_id", "c7001").commit();
        // A fresh AppModel for each test, so a menu type set by one test does not carry into the
        // next.
        AppConfig.appModel = new AppModel();
        sdk = SDKUtility.getInstance(app);
        // The SDK singleton and the static cart outlive a single test, so each is emptied here
        // before seeding.
        sdk.clearCheckOut();
        sdk.clearWebCheckoutdata();
        SDKUtility.setCustomer(null);
        CartUtils.clearCart();
        Checkout checkout = OrderSummaryRulesTest.checkout();
        checkout.order = null;
        checkout.lineItems.get(0).productId = "gid://shopify/Product/501";
        // Stored as the new checkout, which screen(null) shows unless a test moves it to the old
        // slot.
        sdk.setCheckoutNew(checkout);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private android.content.SharedPreferences.Editor prefs() {
        // Opens the preferences file named after the package; callers must commit the editor it
        // returns.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit();
    }

    /**
     * Builds the activity and fully sets it up with the "order_confirmation" extra. A null orderId
     * leaves the id out, while a given id is the route the fetch tests take.
     */
    private ActivityController<MainActivityContainer> screen(String orderId) {
        Bundle args = new Bundle();
        // An empty PaymentOptionsModel is always passed under "payment_model".
        args.putParcelable("payment_model", new PaymentOptionsModel());
        if (orderId != null) args.putString("orderId", orderId);
        return Robolectric.buildActivity(MainActivityContainer.class,
                new Intent(app, MainActivityContainer.class).putExtra("order_confirmation", args)).setup();
    }

    private static View view(FragmentActivity host) {
        // Takes the first fragment after setup as the confirmation fragment; requireView throws if
        // that fragment has no view.
        return host.getSupportFragmentManager().getFragments().get(0).requireView();
    }

    private static OrderConfirmationSheet sheet(FragmentActivity host, Checkout checkout) {
        // The sheet shows the checkout it is constructed with, whatever the SDK currently holds.
        OrderConfirmationSheet sheet = new OrderConfirmationSheet(checkout);
        sheet.show(host.getSupportFragmentManager(), "sheet");
        // show() only commits the fragment transaction, so idling the main looper runs it and lets
        // requireView work straight after.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    private static Intent started(FragmentActivity host) throws Exception {
        // A one-element array lets the lambda keep the intent it polled, because a captured local
        // must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so each call to started() sees
        // the next launch. The result is null if nothing starts within 10 s.
        Host.runUntil(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    @Test
    public void summaryOfTheFinishedCheckoutIsShownWithRecommendationsOnBothScreens() throws Exception {
        MainActivityContainer host = screen(null).get();
        View v = view(host);
        ViewGroup recommended = v.findViewById(R.id.lnr_recommendation);
        // Recommendations fill in later, so the test waits for exactly three rows before checking
        // the summary.
        assertTrue(Host.runUntil(() -> recommended.getChildCount() == 3, 10000));
        assertTrue(shown(v, R.id.lnr_order_summary));
        assertEquals("Order #1001", text(v, R.id.tv_order_number));
        assertEquals("$100.00", text(v, R.id.tv_total));
        // Clicking the arrow opens the order history section.
        v.findViewById(R.id.img_order_history_arrow).performClick();
        assertTrue(shown(v, R.id.lnr_order_history));

        OrderConfirmationSheet sheet = sheet(host, sdk.getCheckoutNew());
        // The sheet must open fully expanded rather than at its peek height.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(sheet.getDialog().findViewById(R.id.design_bottom_sheet)).getState());
        View s = sheet.requireView();
        ViewGroup sheetRecommended = s.findViewById(R.id.lnr_recommendation);
        // The sheet loads its own recommendations, which again arrive later.
        assertTrue(Host.runUntil(() -> sheetRecommended.getChildCount() == 3, 10000));
        assertTrue(shown(s, R.id.layout_order_summary));
        assertEquals("Order #1001", text(s, R.id.txt_order_number));
        s.findViewById(R.id.img_history_toggle).performClick();
        assertTrue(shown(s, R.id.layout_order_history));
    }

    @Test
    public void withOnlyTheOldCheckoutTheSummaryShowsItAndARecreatedSheetKeepsItsCheckout() throws Exception {
        // With only the old checkout set, the summary may appear only after later work, hence the
        // wait below.
        sdk.setCheckoutOld(sdk.getCheckoutNew());
        sdk.setCheckoutNew(null);
        ActivityController<MainActivityContainer> screen = screen(null);
        View v = view(screen.get());
        assertTrue(Host.runUntil(() -> shown(v, R.id.lnr_order_summary), 10000));
        assertEquals("Order #1001", text(v, R.id.tv_order_number));

        sheet(screen.get(), OrderSummaryRulesTest.checkout());
        // Recreation rebuilds the fragment manager. The sheet found again by its "sheet" tag must
        // still show #1001 from the checkout it was built with.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        View s = ((OrderConfirmationSheet) screen.get().getSupportFragmentManager().findFragmentByTag("sheet")).requireView();
        assertEquals("Order #1001", text(s, R.id.txt_order_number));
    }

    @Test
    public void fetchedOrderRefreshesConfigWhichEmptiesBothCarts() throws Exception {
        // An empty checkout_id together with orderId "1001" is the case under test here.
        prefs().putString("checkout_id", "").commit();
        // Both carts and the local discount are filled so the test can see all three emptied.
        CartHelper.getInstance(app).addItem(new ShoppingCartItem());
        CartUtils.lineItems.add(new LineItem());
        sdk.setLocalDiscount(new Checkout.DiscountAllocation("5.00"));
        screen("1001");
        // The test waits on the SDK cart because it empties later; the helper cart and the local
        // discount are checked once it has.
        assertTrue(Host.runUntil(CartUtils.lineItems::isEmpty, 10000));
        assertTrue(CartHelper.getInstance(app).getCartItems().isEmpty());
        assertNull(sdk.getLocalDiscount());
    }

    @Test
    public void failedOrderFetchReportsPaymentFailToTheHost() throws Exception {
        prefs().putString("checkout_id", "").commit();
        MainActivityContainer host = screen("9999").get();
        // The host records its last reported status in lastStatus; a failed fetch of "9999" must
        // report "checkout_complete_page:Payment Fail".
        assertTrue(Host.runUntil(() -> host.lastStatus != null, 10000));
        assertEquals("checkout_complete_page:Payment Fail", host.lastStatus);
    }

    @Test
    public void viewOrderOpensOrderDetailsWithTheSameOrderFromBothScreens() throws Exception {
        MainActivityContainer host = screen(null).get();
        View v = view(host);
        // The result of runUntil is ignored; the click relies on the summary having appeared.
        Host.runUntil(() -> shown(v, R.id.lnr_order_summary), 10000);
        v.findViewById(R.id.btn_view_order).performClick();
        Intent details = started(host);
        assertEquals(MyOrdersDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The Order parcel under "extra_details" carries the name "#1001" of the checkout's
        // completed order.
        assertEquals("#1001", details.<Order>getParcelableExtra("extra_details").getName());

        Checkout other = OrderSummaryRulesTest.checkout();
        // Order "#1002" differs from the stored one, which shows that the sheet uses its own
        // checkout.
        other.order = new Checkout.CompletedOrder("1002", "#1002");
        sheet(host, other).requireView().findViewById(R.id.btn_view_order).performClick();
        details = started(host);
        assertEquals(MyOrdersDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("#1002", details.<Order>getParcelableExtra("extra_details").getName());
    }

    @Test
    public void continueShoppingOpensTheMainMenuOfTheMenuTypeAndLeavingClearsTheCheckout() throws Exception {
        // Menu type "7" must route Continue Shopping to MainMenuTypeSeven; type "3" further down
        // must route it to MainMenuTypeThree.
        AppConfig.appModel.setMenu_type("7");
        // A web discount and a static gift card are seeded so the checks after destroy can see
        // both cleared.
        sdk.setDiscounfFromWeb(new Checkout.DiscountAllocation("3.00"));
        OrderConfirmationFragment.Companion.getGiftCards().add(new GiftCard(5));
        ActivityController<MainActivityContainer> screen = screen(null);
        View v = view(screen.get());
        Host.runUntil(() -> shown(v, R.id.lnr_order_summary), 10000);
        v.findViewById(R.id.tv_contact_us).performClick();
        // started() consumes the contact-us launch, so the next call sees the menu launch.
        assertEquals(ContactUsActivity.class.getName(), started(screen.get()).getComponent().getClassName());
        v.findViewById(R.id.btn_continue_shopping).performClick();
        assertEquals(MainMenuTypeSeven.class.getName(), started(screen.get()).getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
        // The clearing checks below run only after the activity has gone through pause, stop and
        // destroy.
        screen.pause().stop().destroy();
        assertNull(sdk.getCheckoutNew());
        assertNull(sdk.getDiscounfFromWeb());
        assertTrue(OrderConfirmationFragment.Companion.getGiftCards().isEmpty());

        AppConfig.appModel.setMenu_type("3");
        // A host built without extras is enough to carry the sheet.
        MainActivityContainer host = Robolectric.buildActivity(MainActivityContainer.class).setup().get();
        OrderConfirmationSheet sheet = sheet(host, OrderSummaryRulesTest.checkout());
        sheet.requireView().findViewById(R.id.btn_continue_shopping).performClick();
        assertEquals(MainMenuTypeThree.class.getName(), started(host).getComponent().getClassName());
        // The sheet dismisses itself after it launches the menu.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("sheet"));
    }

    @Test
    public void viewOrderOfflineShowsTheCheckInternetMessage() throws Exception {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivityContainer host = screen(null).get();
        view(host).findViewById(R.id.btn_view_order).performClick();
        assertEquals(app.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());

        sheet(host, OrderSummaryRulesTest.checkout()).requireView().findViewById(R.id.btn_view_order).performClick();
        // The sheet's toast uses a custom view whose tvMessage holds the same string as the
        // screen's plain toast.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage);
        assertEquals(app.getString(R.string.check_internet), message.getText().toString());
        // Neither offline click starts an activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
