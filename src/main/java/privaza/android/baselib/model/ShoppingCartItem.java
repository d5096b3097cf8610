/*
 * One cart line that can travel as a Parcel, nesting its ProductModel and flattening its attribute
 * map into a count followed by key and value strings. CartHelper also stores these lines as JSON
 * through Gson, which reads and writes the fields directly.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

/**
 * One line of the app's cart: a product, the chosen variant (its index in the product's variant
 * list and its id), the quantity and the line's custom attributes.
 */
public class ShoppingCartItem implements Parcelable {
    private ProductModel product;
    private int quantity;
    private int variantIndex;
    private String variant_id;
    private LinkedHashMap<String, String> customAttributes = new LinkedHashMap<>();

    public ShoppingCartItem() {}

    protected ShoppingCartItem(Parcel in) {
        // Passing ProductModel's class loader lets the nested product, and through it its
        // variants, be instantiated when unparcelling.
        product = in.readParcelable(ProductModel.class.getClassLoader());
        quantity = in.readInt();
        variantIndex = in.readInt();
        variant_id = in.readString();
        // Reads the count written first, then that many key and value pairs in write order; a
        // count of 0 leaves the map empty rather than null.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Each put takes the first string read as the key and the second as the value, because
            // Java evaluates arguments from left to right.
            customAttributes.put(in.readString(), in.readString());
        }
    }

    public static final Creator<ShoppingCartItem> CREATOR = new Creator<ShoppingCartItem>() {
        @Override
        public ShoppingCartItem createFromParcel(Parcel in) {
            return new ShoppingCartItem(in);
        }

        @Override
        public ShoppingCartItem[] newArray(int size) {
            return new ShoppingCartItem[size];
        }
    };

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public LinkedHashMap<String, String> getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(LinkedHashMap<String, String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeInt(quantity);
        dest.writeInt(variantIndex);
        dest.writeString(variant_id);
        // A null map is written as count 0, so it comes back as an empty map; a LinkedHashMap
        // keeps insertion order across the round trip. Example: {"size":"M","note":"gift"} is
        // written as 2, "size", "M", "note", "gift".
        dest.writeInt(customAttributes == null ? 0 : customAttributes.size());
        if (customAttributes != null) {
            for (java.util.Map.Entry<String, String> e : customAttributes.entrySet()) {
                dest.writeString(e.getKey());
                dest.writeString(e.getValue());
            }
        }
    }
}
