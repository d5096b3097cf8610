/*
 * A product record with plain getters and setters that can travel as a Parcel, with its variants
 * parcelled inside it.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductModel implements Parcelable {
    private String product_id;
    private String published_at;
    private String title;
    /**
     * Starts empty, so a new product has no variants rather than null.
     */
    private ArrayList<Variant> variantList = new ArrayList<>();
    /** The product as JSON (Gson), kept for the cart. */
    private String jsonObject;

    public ProductModel() {}

    /**
     * Field order must mirror writeToParcel: product_id, published_at, title, the variant list,
     * then jsonObject; a mismatch shifts every later value.
     */
    protected ProductModel(Parcel in) {
        product_id = in.readString();
        published_at = in.readString();
        title = in.readString();
        // Uses Variant.CREATOR, matching writeTypedList, so each variant is rebuilt through
        // Variant's own Parcel constructor.
        variantList = in.createTypedArrayList(Variant.CREATOR);
        jsonObject = in.readString();
    }

    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the live list, so adding variants through it changes the product; setVariantList
     * replaces the reference.
     */
    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    /**
     * Stored as given; nothing keeps it in step with the separate fields above.
     */
    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product_id);
        dest.writeString(published_at);
        dest.writeString(title);
        dest.writeTypedList(variantList);
        dest.writeString(jsonObject);
    }
}
