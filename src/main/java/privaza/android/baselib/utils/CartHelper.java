/*
 * Every operation reads the whole cart from the preferences, edits it in memory and writes it all
 * back as one JSON string. addItem and clearCart take one lock on the class, so their
 * read-modify-write steps do not interleave, whichever instance makes the call.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The app's cart: its items kept as JSON (Gson) under "cart_items" in the package-named
 * preferences.
 */
public class CartHelper {
    private static final String KEY = "cart_items";
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private CartHelper(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The cart lives in the preferences, so any instance sees the same cart. */
    public static CartHelper getInstance(Context context) {
        return new CartHelper(context.getApplicationContext());
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        String json = prefs.getString(KEY, "");
        // A missing key gives "", so an empty cart reads as a new empty list, not null.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        ArrayList<ShoppingCartItem> items = gson.fromJson(json, new TypeToken<ArrayList<ShoppingCartItem>>() {}.getType());
        return items == null ? new ArrayList<>() : items;
    }

    /**
     * Adds an item; an item of the same variant with the same custom attributes already in the
     * cart gets its quantity increased instead.
     */
    public void addItem(ShoppingCartItem item) {
        synchronized (CartHelper.class) {
            ArrayList<ShoppingCartItem> items = getCartItems();
            boolean merged = false;
            for (ShoppingCartItem existing : items) {
                // TextUtils.equals treats two null variant ids as equal, and Map.equals ignores
                // insertion order. Example: the cart holds variant "11" with {"note":"a"} at
                // quantity 2; adding "11" with {"note":"a"} at quantity 3 leaves one line at 5,
                // while {"note":"b"} would add a second line.
                if (TextUtils.equals(existing.getVariant_id(), item.getVariant_id())
                        && attributes(existing).equals(attributes(item))) {
                    existing.setQuantity(existing.getQuantity() + item.getQuantity());
                    merged = true;
                    break;
                }
            }
            if (!merged) {
                items.add(item);
            }
            // commit writes synchronously, so a getCartItems call made right after sees the new
            // cart.
            prefs.edit().putString(KEY, gson.toJson(items)).commit();
        }
    }

    /** Empties the cart. */
    public void clearCart() {
        synchronized (CartHelper.class) {
            prefs.edit().remove(KEY).commit();
        }
    }

    private static Map<String, String> attributes(ShoppingCartItem item) {
        // Treats a null map as empty, so an item with null attributes merges with one whose map is
        // empty.
        return item.getCustomAttributes() == null ? Collections.emptyMap() : item.getCustomAttributes();
    }
}
