/*
 * A Serializable holder with public mutable fields that callers fill directly. Money fields start
 * at BigDecimal.ZERO and lists start empty, so an unfilled checkout reads as zero totals with no
 * items. Serializing it also serializes every nested object, so any type stored in its fields must
 * itself be Serializable.
 */
package ecommerce.plobalapps.shopify.sdk.models;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.core.model.LineItem;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.GiftCard;

/** A checkout as the checkout flow leaves it: items, totals, shipping, discounts and its order. */
public class Checkout implements Serializable {
    public List<LineItem> lineItems = new ArrayList<>();
    public String currency = "";
    public BigDecimal totalPrice = BigDecimal.ZERO;
    public BigDecimal subtotalPrice = BigDecimal.ZERO;
    public BigDecimal totalTax = BigDecimal.ZERO;
    public boolean taxesIncluded;
    public List<GiftCard> appliedGiftCards = new ArrayList<>();
    /** Null when the checkout has no shipping line. */
    public ShippingLine shippingLine;
    public List<DiscountAllocation> discountAllocationShipping = new ArrayList<>();
    /** Null until the checkout is completed. */
    public CompletedOrder order;
    public AddressModel shippingAddress;

    public static class ShippingLine implements Serializable {
        public String title = "";
        public BigDecimal price = BigDecimal.ZERO;
    }

    /** A discount amount, as a decimal string ("2.50"). */
    public static class DiscountAllocation implements Serializable {
        /**
         * Kept as the string given, not parsed, so its formatting stays as received.
         */
        public String amount;

        public DiscountAllocation(String amount) {
            this.amount = amount;
        }
    }

    /** The order a completed checkout made: id as "gid://shopify/Order/<n>", orderId the number n. */
    public static class CompletedOrder implements Serializable {
        public String id;
        public String orderId;
        public String name;

        /**
         * id is derived from orderId: OrderTask passes the JSON number 123 as "123", which gives
         * an id ending in "/Order/123" and an orderId of "123".
         */
        public CompletedOrder(String orderId, String name) {
            this.id = "gid://shopify/Order/" + orderId;
            this.orderId = orderId;
            this.name = name;
        }
    }
}
