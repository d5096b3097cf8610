/*
 * A product variant with plain getters and setters that can travel as a Parcel; ProductModel
 * parcels its list of these through CREATOR.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Variant implements Parcelable {
    private String variants_Id;
    private String title;
    private boolean quantityCheck;
    /**
     * Held as a float, and 0 until setPrice is called.
     */
    private float price;

    public Variant() {}

    /**
     * Reads in writeToParcel's order: id, title, the flag byte, then price. The boolean travels as
     * a byte because that is how it is written, and any non-zero byte reads as true.
     */
    protected Variant(Parcel in) {
        variants_Id = in.readString();
        title = in.readString();
        quantityCheck = in.readByte() != 0;
        price = in.readFloat();
    }

    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel in) {
            return new Variant(in);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Whether the stock quantity is checked when this variant is added to the cart. */
    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(variants_Id);
        dest.writeString(title);
        // Writes 1 for true and 0 for false, matching the != 0 test on read.
        dest.writeByte((byte) (quantityCheck ? 1 : 0));
        dest.writeFloat(price);
    }
}
