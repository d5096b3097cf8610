/*
 * A plain address holder that can travel both as a Parcel and by Java serialization. Both accessor
 * sets read the same public fields, and the short-named ones only forward to the get-prefixed
 * ones, so the two sets always agree.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A postal address: the billing address handed to the confirmation screens and the checkout's
 * shipping and billing address. state is the province, pincode the zip.
 */
public class AddressModel implements Parcelable, Serializable {
    public String first_name;
    public String last_name;
    public String address1;
    public String city;
    public String state;
    public String country;
    public String pincode;

    public AddressModel() {}

    /**
     * Reads the seven strings in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field must change both together, or values land in the wrong fields.
     */
    protected AddressModel(Parcel in) {
        first_name = in.readString();
        last_name = in.readString();
        address1 = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        pincode = in.readString();
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };

    /**
     * Like the other plain getters, this may return null; only getAddress1 substitutes "".
     */
    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    /** Never null: "" when no first address line is set. */
    public String getAddress1() {
        return address1 == null ? "" : address1;
    }

    public String getCity() {
        return city;
    }

    /**
     * The province is read from the state field, so setting state is what changes it.
     */
    public String getProvince() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZip() {
        return pincode;
    }

    public String firstName() {
        return getFirstName();
    }

    public String lastName() {
        return getLastName();
    }

    /**
     * Forwards to getAddress1, so this also never returns null.
     */
    public String address1() {
        return getAddress1();
    }

    public String city() {
        return getCity();
    }

    public String province() {
        return getProvince();
    }

    public String country() {
        return getCountry();
    }

    public String zip() {
        return getZip();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null fields are written as null strings and read back as null, so unset fields survive a
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(address1);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(pincode);
    }
}
