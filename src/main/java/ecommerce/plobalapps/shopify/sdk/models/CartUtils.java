/*
 * One static list shared process-wide; clearCart empties it in place, so every holder of the
 * reference sees it empty.
 */
package ecommerce.plobalapps.shopify.sdk.models;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.core.model.LineItem;

/** The SDK-side cart: the line items that the next checkout will be built from. */
public class CartUtils {
    public static final ArrayList<LineItem> lineItems = new ArrayList<>();

    public static void clearCart() {
        lineItems.clear();
    }
}
