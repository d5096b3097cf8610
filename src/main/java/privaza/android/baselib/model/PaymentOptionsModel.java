/*
 * A name and id pair that can be passed between components as a Parcel, with plain getters and
 * setters.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentOptionsModel implements Parcelable {
    private String name;
    private String id;

    public PaymentOptionsModel() {}

    /**
     * Reads name then id, the order writeToParcel writes them; swapping either side alone would
     * swap the two values.
     */
    protected PaymentOptionsModel(Parcel in) {
        name = in.readString();
        id = in.readString();
    }

    public static final Creator<PaymentOptionsModel> CREATOR = new Creator<PaymentOptionsModel>() {
        @Override
        public PaymentOptionsModel createFromParcel(Parcel in) {
            return new PaymentOptionsModel(in);
        }

        @Override
        public PaymentOptionsModel[] newArray(int size) {
            return new PaymentOptionsModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null name or id is written, and read back, as null.
        dest.writeString(name);
        dest.writeString(id);
    }
}
