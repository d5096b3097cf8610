/*
 * Turns a store line-item JSON object into plain fields with empty-string and zero defaults, and
 * moves it between screens either as a Parcelable or through Java serialization. Fulfillment and
 * the order model share the static text and list helpers, so the null handling in those helpers
 * decides what those classes see. Writing to and reading from a Parcel walk the fields in one
 * fixed order that both sides must keep.
 */
package ecommerce.plobalapps.shopify.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A line item of an order or a checkout: the store's REST line item (product_id, variant_id,
 * title, variant_title, quantity, price, image.src, properties as custom attributes).
 */
public class LineItem implements Parcelable, Serializable {
    public String productId = "";
    public String variantId = "";
    public String title = "";
    public String variantTitle = "";
    public int quantity;
    public BigDecimal price = BigDecimal.ZERO;
    public Image image;
    public Map<String, String> customAttributes = new LinkedHashMap<>();

    /** A product image; only its address is kept. */
    public static class Image implements Serializable {
        private final String src;

        public Image(String src) {
            this.src = src;
        }

        public String getSrc() {
            return src;
        }
    }

    /**
     * Leaves every field at its default: empty strings, zero quantity and price, no image and no
     * attributes.
     */
    public LineItem() {}

    public LineItem(JSONObject o) {
        productId = text(o, "product_id");
        variantId = text(o, "variant_id");
        title = text(o, "title");
        variantTitle = text(o, "variant_title");
        quantity = o.optInt("quantity");
        // Prices arrive as decimal text such as 19.99, which BigDecimal keeps exactly, and a
        // missing key is read as 0.
        price = new BigDecimal(o.optString("price", "0"));
        JSONObject img = o.optJSONObject("image");
        // An image is kept only when the image object exists and its src is present and not null;
        // otherwise image stays null.
        if (img != null && !img.isNull("src")) image = new Image(img.optString("src"));
        JSONArray properties = o.optJSONArray("properties");
        for (int i = 0; properties != null && i < properties.length(); i++) {
            JSONObject p = properties.optJSONObject(i);
            // A repeated property name overwrites the earlier value, while the map keeps the
            // position of that name's first insertion.
            customAttributes.put(p.optString("name"), p.optString("value"));
        }
    }

    /** The value of a key as text; a missing or null value gives "". */
    static String text(JSONObject o, String key) {
        // isNull is true for both an absent key and a JSON null, so a null variant_title becomes
        // an empty string rather than the text null.
        return o.isNull(key) ? "" : o.optString(key);
    }

    /** The line items of a JSON array. */
    static ArrayList<LineItem> list(JSONArray array) {
        ArrayList<LineItem> items = new ArrayList<>();
        // A null array, which optJSONArray gives for a missing key, yields an empty list.
        for (int i = 0; array != null && i < array.length(); i++) items.add(new LineItem(array.optJSONObject(i)));
        return items;
    }

    protected LineItem(Parcel in) {
        productId = in.readString();
        variantId = in.readString();
        title = in.readString();
        variantTitle = in.readString();
        quantity = in.readInt();
        price = new BigDecimal(in.readString());
        String src = in.readString();
        if (src != null) image = new Image(src);
        // The count written first drives this loop, which reads the key and then the value for
        // each pair.
        for (int i = in.readInt(); i > 0; i--) customAttributes.put(in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(variantId);
        dest.writeString(title);
        dest.writeString(variantTitle);
        dest.writeInt(quantity);
        dest.writeString(price.toString());
        // A null src marks the missing image, and the reading constructor turns it back into no
        // image.
        dest.writeString(image == null ? null : image.getSrc());
        dest.writeInt(customAttributes.size());
        for (Map.Entry<String, String> e : customAttributes.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel in) {
            return new LineItem(in);
        }

        @Override
        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };
}
