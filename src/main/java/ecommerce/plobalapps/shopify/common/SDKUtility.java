/*
 * Holds checkout and customer state in memory for the life of the process, shared by every caller
 * of getInstance. Checkout code stores the new and old checkout, discounts, tax, card ending,
 * shipping choice and addresses through the setters, and later screens read them back. Nothing is
 * persisted, so a process restart loses it all. The two reset methods split the state so one flow
 * can be reset without wiping the other: clearCheckOut covers the native checkout fields and
 * clearWebCheckoutdata covers the web checkout's discount, order and guest email.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import ecommerce.plobalapps.shopify.data.models.Customer;
import ecommerce.plobalapps.shopify.sdk.models.Checkout;
import okhttp3.OkHttpClient;
import privaza.android.baselib.model.AddressModel;

/**
 * The shop's in-memory state, one per process: the signed-in customer and what the checkout flow
 * leaves for the confirmation screens (checkouts, discounts, tax, card, shipping, order, addresses).
 */
public class SDKUtility {
    /**
     * Created lazily under the class lock, so concurrent first calls to getInstance still share
     * one object.
     */
    private static SDKUtility instance;
    /**
     * Static, so setCustomer and clearCustomer write one process-wide value that every instance
     * and static caller sees.
     */
    private static Customer customer;
    /**
     * Built once by graphClient and reused, so every call made with call's default client shares
     * this client's connection pool.
     */
    private static OkHttpClient client;

    private Checkout checkoutNew;
    private Checkout checkoutOld;
    private Checkout.DiscountAllocation localDiscount;
    /**
     * Written by the web checkout and cleared only by clearWebCheckoutdata, so it survives
     * clearCheckOut.
     */
    private Checkout.DiscountAllocation discounfFromWeb;
    private boolean taxIncluded;
    /**
     * Starts at zero, and clearCheckOut puts it back to zero rather than null.
     */
    private BigDecimal totalTax = BigDecimal.ZERO;
    private String cardEnd;
    private String shippingRate;
    /**
     * Like totalTax, this keeps a non-null empty default that clearCheckOut restores, whereas the
     * other string fields return to null.
     */
    private String shippingMethod = "";
    private String orderName;
    private String orderId;
    private String guestEmail;
    private AddressModel shippingAddress;
    private AddressModel billingAddress;

    public static synchronized SDKUtility getInstance(Context context) {
        if (instance == null) instance = new SDKUtility();
        return instance;
    }

    public static Customer getCustomer() { return customer; }
    public static void setCustomer(Customer c) { customer = c; }

    /** The HTTP client of the store calls. */
    public static synchronized OkHttpClient graphClient() {
        // Each timeout is one minute, so a stalled connect, read or write fails after sixty
        // seconds with an exception that call passes up to its caller.
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).build();
        }
        return client;
    }

    /**
     * Drops only the static customer. The ID and EMAIL kept in preferences stay until
     * Utility.logoutLocally runs, which is why CustomerEventHandler calls that first.
     */
    public void clearCustomer() {
        customer = null;
    }

    /** Forgets the checkouts and what the native checkout recorded. */
    public void clearCheckOut() {
        checkoutNew = null;
        checkoutOld = null;
        localDiscount = null;
        // Flag and amount return to their starting values, so a later checkout that never sets
        // them does not read the previous order's tax.
        taxIncluded = false;
        totalTax = BigDecimal.ZERO;
        cardEnd = null;
        shippingRate = null;
        shippingMethod = "";
        shippingAddress = null;
        billingAddress = null;
    }

    /** Forgets what a web checkout recorded: its discount, order and guest email. */
    public void clearWebCheckoutdata() {
        discounfFromWeb = null;
        orderName = null;
        orderId = null;
        guestEmail = null;
    }

    public Checkout getCheckoutNew() { return checkoutNew; }
    public void setCheckoutNew(Checkout c) { checkoutNew = c; }
    public Checkout getCheckoutOld() { return checkoutOld; }
    public void setCheckoutOld(Checkout c) { checkoutOld = c; }
    public Checkout.DiscountAllocation getLocalDiscount() { return localDiscount; }
    public void setLocalDiscount(Checkout.DiscountAllocation d) { localDiscount = d; }
    public Checkout.DiscountAllocation getDiscounfFromWeb() { return discounfFromWeb; }
    public void setDiscounfFromWeb(Checkout.DiscountAllocation d) { discounfFromWeb = d; }
    public boolean getTaxIncluded() { return taxIncluded; }
    public void setTaxIncluded(boolean b) { taxIncluded = b; }
    public BigDecimal getTotalTax() { return totalTax; }
    public void setTotalTax(BigDecimal t) { totalTax = t; }
    public String getCardEnd() { return cardEnd; }
    public void setCardEnd(String s) { cardEnd = s; }
    public String getShippingRate() { return shippingRate; }
    public void setShippingRate(String s) { shippingRate = s; }
    public String getShippingMethod() { return shippingMethod; }
    public void setShippingMethod(String s) { shippingMethod = s; }
    public String getOrderName() { return orderName; }
    public void setOrderName(String s) { orderName = s; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String s) { orderId = s; }
    public String getGuestEmail() { return guestEmail; }
    public void setGuestEmail(String s) { guestEmail = s; }
    public AddressModel getShippingAddress() { return shippingAddress; }
    public void setShippingAddress(AddressModel a) { shippingAddress = a; }
    public AddressModel getBillingAddress() { return billingAddress; }
    public void setBillingAddress(AddressModel a) { billingAddress = a; }
}
