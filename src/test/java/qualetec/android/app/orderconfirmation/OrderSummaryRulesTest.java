/*
 * Checks the amount, payment, email and address rules that
 * OrderConfirmationFragment.bindOrderSummary and OrderConfirmationSheet apply to a Checkout,
 * mostly comparing the same case on both views. reset() starts the backend, sets the money format,
 * clears the selected currency and the SDK's checkouts, web data and customer, and empties the
 * fragment's static gift card and discount lists, since all of these outlive a test. screen()
 * builds a host with an "order_confirmation" bundle and returns its first fragment, and bind()
 * rebinds that fragment to a given checkout. sheet() shows a new sheet in a fresh host and returns
 * its view. checkout(), address(), text() and shown() are also used by OrderConfirmationTest.
 */
package qualetec.android.app.orderconfirmation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StandInBackend;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.core.model.LineItem;
import ecommerce.plobalapps.shopify.data.models.Customer;
import ecommerce.plobalapps.shopify.sdk.models.Checkout;
import ecommerce.plobalapps.shopify.sdk.models.Checkout.DiscountAllocation;

import host.Host;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.GiftCard;
import privaza.android.baselib.utils.AppConfig;
import qualetec.android.app.R;
import qualetec.android.app.activities.MainActivityContainer;

/** The summary rules of the confirmation screen (fragment) and the sheet. */
@RunWith(RobolectricTestRunner.class)
public class OrderSummaryRulesTest {
    private Context app;
    private SDKUtility sdk;
    private StandInBackend backend;

    /** The stand-ins run so that the store client, made once per JVM, trusts the store. */
    @Before
    public void reset() throws Exception {
        backend = Host.startBackend();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("money_format", "${{amount}}").commit();
        // Reset so that no selected currency carries over from another test.
        AppConfig.appModel.setSelectedCurrency(null);
        sdk = SDKUtility.getInstance(app);
        sdk.clearCheckOut();
        sdk.clearWebCheckoutdata();
        SDKUtility.setCustomer(null);
        // These companion lists are static, so left filled they would add to the next test's
        // totals.
        OrderConfirmationFragment.Companion.getGiftCards().clear();
        OrderConfirmationFragment.Companion.getDiscountAllocations().clear();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Only the names vary, so the expected address strings differ only in whom they name and in
     * how each view joins the fields.
     */
    static AddressModel address(String first, String last) {
        AddressModel a = new AddressModel();
        a.first_name = first; a.last_name = last; a.address1 = "1 Road"; a.city = "Leeds";
        a.state = "Yorks"; a.country = "UK"; a.pincode = "LS1";
        return a;
    }

    /**
     * One USD line item at 100.00, subtotal and total 100.00, completed order "1001"/"#1001" and
     * Ann Lee as shipping address. Each call returns a new object, so tests can change it freely.
     */
    static Checkout checkout() {
        Checkout c = new Checkout();
        LineItem item = new LineItem();
        item.productId = "gid://shopify/Product/7"; item.title = "Mug"; item.quantity = 1;
        item.price = new BigDecimal("100.00");
        c.lineItems.add(item);
        c.currency = "USD";
        c.subtotalPrice = new BigDecimal("100.00");
        c.totalPrice = new BigDecimal("100.00");
        c.order = new Checkout.CompletedOrder("1001", "#1001");
        c.shippingAddress = address("Ann", "Lee");
        return c;
    }

    private OrderConfirmationFragment screen(Bundle args) {
        Intent intent = new Intent(app, MainActivityContainer.class).putExtra("order_confirmation", args);
        MainActivityContainer host = Robolectric.buildActivity(MainActivityContainer.class, intent).setup().get();
        // Returns the first fragment after setup, taken to be the confirmation fragment.
        return (OrderConfirmationFragment) host.getSupportFragmentManager().getFragments().get(0);
    }

    private View sheet(Checkout c) {
        // Each call builds a new host, so sheets from earlier calls in the same test never share a
        // fragment manager.
        MainActivityContainer host = Robolectric.buildActivity(MainActivityContainer.class).setup().get();
        OrderConfirmationSheet sheet = new OrderConfirmationSheet(c);
        sheet.show(host.getSupportFragmentManager(), "sheet");
        shadowOf(Looper.getMainLooper()).idle();
        return sheet.requireView();
    }

    private View bind(OrderConfirmationFragment f, Checkout c) {
        // Rebinding the same fragment lets one screen be checked against several cases without
        // rebuilding it.
        f.bindOrderSummary(c);
        return f.requireView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(View root, int id) {
        // True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void discountIsLocalThenWebThenAllocationSumAndHiddenAtZero() {
        OrderConfirmationFragment f = screen(new Bundle());
        // The local discount wins over the web one. The screen prints "-$5.00", while the sheet
        // prints "- $5.00" with a space.
        sdk.setLocalDiscount(new DiscountAllocation("5.00"));
        sdk.setDiscounfFromWeb(new DiscountAllocation("3.00"));
        assertEquals("-$5.00", text(bind(f, checkout()), R.id.tv_discount));
        assertEquals("- $5.00", text(sheet(checkout()), R.id.txt_discount));
        sdk.setLocalDiscount(null);
        // With the local discount null, the web discount of 3.00 is used.
        assertEquals("-$3.00", text(bind(f, checkout()), R.id.tv_discount));
        assertEquals("- $3.00", text(sheet(checkout()), R.id.txt_discount));
        sdk.setDiscounfFromWeb(null);
        OrderConfirmationFragment.Companion.getDiscountAllocations().add(new DiscountAllocation("2.50"));
        OrderConfirmationFragment.Companion.getDiscountAllocations().add(new DiscountAllocation("1.25"));
        // The allocations 2.50 + 1.25 sum to 3.75, shown as "-$3.75". The sheet hides its discount
        // row in this case.
        assertEquals("-$3.75", text(bind(f, checkout()), R.id.tv_discount));
        assertEquals(false, shown(sheet(checkout()), R.id.layout_discount));
        OrderConfirmationFragment.Companion.getDiscountAllocations().clear();
        OrderConfirmationFragment.Companion.getDiscountAllocations().add(new DiscountAllocation("0"));
        // A single zero allocation sums to zero, which hides the discount row.
        assertEquals(false, shown(bind(f, checkout()), R.id.lnr_discount));
    }

    @Test
    public void taxIsTheCheckoutsWhenNotIncludedAndTheStoredOneWhenIncludedAndPositive() {
        OrderConfirmationFragment f = screen(new Bundle());
        Checkout c = checkout();
        c.totalTax = new BigDecimal("1.50");
        // When taxes are not included, the checkout's own totalTax of 1.50 is shown on both views.
        assertEquals("$1.50", text(bind(f, c), R.id.tv_tax));
        assertEquals("$1.50", text(sheet(c), R.id.txt_tax));
        c.totalTax = BigDecimal.ZERO;
        // A zero checkout tax hides the row.
        assertEquals(false, shown(bind(f, c), R.id.lnr_tax));
        c.taxesIncluded = true;
        sdk.setTaxIncluded(true);
        sdk.setTotalTax(new BigDecimal("2.25"));
        // With taxes included on both the checkout and the SDK, the screen shows the SDK's stored
        // 2.25 and the sheet hides its tax row.
        View v = bind(f, c);
        assertEquals(true, shown(v, R.id.lnr_tax));
        assertEquals("$2.25", text(v, R.id.tv_tax));
        assertEquals(false, shown(sheet(c), R.id.layout_tax));
        // A stored tax of zero hides the screen's row again.
        sdk.setTotalTax(BigDecimal.ZERO);
        assertEquals(false, shown(bind(f, c), R.id.lnr_tax));
        c.taxesIncluded = false;
        c.totalTax = new BigDecimal("0.99");
        // The SDK's taxIncluded flag is still true here, and the sheet keeps its tax row hidden
        // even with a checkout tax of 0.99.
        assertEquals(false, shown(sheet(c), R.id.layout_tax));
    }

    @Test
    public void giftCardsAreSubtractedFromTheTotalAndTheCardAmount() {
        Checkout c = checkout();
        c.appliedGiftCards.add(new GiftCard(30));
        // The same 30 card goes both on the checkout and into the fragment's static list.
        OrderConfirmationFragment.Companion.getGiftCards().add(new GiftCard(30));
        View v = bind(screen(new Bundle()), c);
        // 100.00 − 30 gives a 70.00 total, the card line shows the remaining 70.00 as "-$70.00",
        // and each gift card row shows its own amount.
        assertEquals("$70.00", text(v, R.id.tv_total));
        assertEquals("-$70.00", text(v, R.id.tv_card_amount));
        assertEquals("-$30.00", text(((ViewGroup) v.findViewById(R.id.lnr_gift_cards)).getChildAt(0), R.id.txt_gift_card_amount));
        // A zero-value card is added, yet the sheet still shows one gift card row, so it leaves
        // the zero card out.
        c.appliedGiftCards.add(new GiftCard(0));
        View s = sheet(c);
        assertEquals("$70.00", text(s, R.id.txt_total));
        assertEquals(1, ((ViewGroup) s.findViewById(R.id.layout_gift_cards)).getChildCount());
    }

    @Test
    public void shippingSubtractsItsDiscountAndIsFreeAtZero() {
        OrderConfirmationFragment f = screen(new Bundle());
        Checkout c = checkout();
        c.shippingLine = new Checkout.ShippingLine();
        c.shippingLine.title = "Express";
        c.shippingLine.price = new BigDecimal("10.00");
        c.discountAllocationShipping.add(new DiscountAllocation("2.50"));
        // The 10.00 price minus the 2.50 shipping discount gives "$7.50" on both views.
        assertEquals("$7.50", text(bind(f, c), R.id.tv_shipping_price));
        assertEquals("$7.50", text(sheet(c), R.id.txt_shipping_price));
        // A discount equal to the price brings shipping to zero: the screen shows "Free" and the
        // sheet hides the shipping row.
        c.discountAllocationShipping.set(0, new DiscountAllocation("10.00"));
        assertEquals("Free", text(bind(f, c), R.id.tv_shipping_price));
        assertEquals(false, shown(sheet(c), R.id.layout_shipping));
        c.shippingLine = null;
        // Without a shipping line, the SDK's stored rate and method are used. The 10.00 allocation
        // still exceeds the 6.00 rate, so shipping shows as "Free".
        sdk.setShippingRate("6.00");
        sdk.setShippingMethod("Ground");
        View v = bind(f, c);
        assertEquals("Free", text(v, R.id.tv_shipping_price));
        assertEquals("Ground", text(v, R.id.tv_shipping_method));
        assertEquals("Free", text(sheet(c), R.id.txt_shipping_price));
        c.discountAllocationShipping.clear();
        // With the allocations cleared, the stored 6.00 is shown unchanged.
        assertEquals("$6.00", text(bind(f, c), R.id.tv_shipping_price));
        sdk.setShippingRate(null);
        // With no shipping line and no stored rate, the shipping row is hidden.
        assertEquals(false, shown(bind(f, c), R.id.lnr_shipping));
    }

    @Test
    public void cardEndingPadsALoneOneAndFallsBackToTheStoredEnding() {
        Bundle args = new Bundle();
        args.putString("card_end", "1");
        // A card_end of "1" is shown as "1111", repeating the single digit to four.
        assertEquals("ending with **** **** **** 1111", text(bind(screen(args), checkout()), R.id.tv_card_ending));
        // Without card_end in the args, the SDK's stored ending 4242 is used, and the card pays
        // the whole 100.00 total.
        sdk.setCardEnd("4242");
        View v = bind(screen(new Bundle()), checkout());
        assertEquals("ending with **** **** **** 4242", text(v, R.id.tv_card_ending));
        assertEquals("-$100.00", text(v, R.id.tv_card_amount));
        assertEquals("ending with **** **** **** 4242", text(sheet(checkout()), R.id.txt_card_ending));
        sdk.setCardEnd(null);
        // With no ending anywhere, the screen hides its ending text and the sheet hides its whole
        // payment section.
        assertEquals(false, shown(bind(screen(new Bundle()), checkout()), R.id.tv_card_ending));
        assertEquals(false, shown(sheet(checkout()), R.id.layout_payment));
    }

    @Test
    public void emailAndAddressesComeFromTheirSourcesInOrder() {
        Bundle args = new Bundle();
        args.putString("guest_email", "guest@shop.test");
        // The args carry a guest email and billing address, while the SDK holds other shipping and
        // billing addresses.
        args.putParcelable("billing_address", address("Bo", "Ray"));
        sdk.setShippingAddress(address("Sid", "Vue"));
        sdk.setBillingAddress(address("Al", "Ford"));
        View v = bind(screen(args), checkout());
        assertEquals("guest@shop.test", text(v, R.id.tv_email));
        // When guest_email is given, the view-order button is hidden.
        assertEquals(false, shown(v, R.id.btn_view_order));
        // The SDK's shipping address (Sid Vue) wins over the checkout's Ann Lee and is joined as
        // name, street, city, pincode, state, country. Billing comes from the args (Bo Ray), over
        // the SDK's, with the pincode last.
        assertEquals("Sid Vue,1 Road,Leeds,LS1, Yorks, UK", text(v, R.id.tv_shipping_address));
        assertEquals("Bo Ray, 1 Road, Leeds, Yorks, UK, LS1", text(v, R.id.tv_billing_address));

        Customer customer = new Customer();
        customer.email = "cy@shop.test"; customer.firstName = "Cy"; customer.lastName = "Doe";
        SDKUtility.setCustomer(customer);
        // A logged-in customer together with a stored "ID" makes the sheet show the customer's
        // email and greet the customer by name.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("ID", "9").commit();
        View s = sheet(checkout());
        assertEquals("cy@shop.test", text(s, R.id.txt_email));
        assertEquals("Thank you Cy Doe!", text(s, R.id.txt_thank_you));
        // The sheet puts the pincode last for shipping. It takes the SDK's billing address, which
        // has an empty field before the pincode.
        assertEquals("Sid Vue,1 Road,Leeds,Yorks, UK, LS1", text(s, R.id.txt_shipping_address));
        assertEquals("Al Ford, 1 Road, Leeds, Yorks, UK, , LS1", text(s, R.id.txt_billing_address));

        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().remove("ID").commit();
        sdk.setShippingAddress(null);
        // Logged out, with the SDK shipping address cleared and a guest email stored from web
        // checkout.
        sdk.setGuestEmail("web@shop.test");
        v = bind(screen(new Bundle()), checkout());
        assertEquals("web@shop.test", text(v, R.id.tv_email));
        // Showing the stored guest email also empties it.
        assertEquals("", sdk.getGuestEmail());
        // The greeting and the shipping address both fall back to the checkout's Ann Lee.
        assertEquals("Thank you Ann Lee!", text(v, R.id.tv_thank_you));
        assertEquals("Ann Lee,1 Road,Leeds,LS1, Yorks, UK", text(v, R.id.tv_shipping_address));
        // Billing falls back to the SDK's Al Ford, with the same empty field as on the sheet.
        assertEquals("Al Ford, 1 Road, Leeds, Yorks, UK, , LS1", text(v, R.id.tv_billing_address));

        // A guest checkout without a shipping address: the rest of the summary is still shown.
        Checkout noAddress = checkout();
        noAddress.shippingAddress = null;
        assertEquals("Al Ford, 1 Road, Leeds, Yorks, UK, , LS1", text(bind(screen(new Bundle()), noAddress), R.id.tv_billing_address));
        assertEquals("Al Ford, 1 Road, Leeds, Yorks, UK, , LS1", text(sheet(noAddress), R.id.txt_billing_address));
    }
}
