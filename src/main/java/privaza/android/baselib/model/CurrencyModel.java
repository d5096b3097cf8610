/*
 * Holds one currency's settings (code, name, format, decimal string, rate, visibility flag and
 * country code) together with fetch bookkeeping, and lets instances pass between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor, reached through CREATOR,
 * must handle the fields in the same order. autoDetect and position are not written to the parcel,
 * so a rebuilt copy has them at false and -1.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CurrencyModel implements Parcelable{
    private long lastUpdatedTime;
    private boolean apiCalled;
    private boolean autoDetect;

    public boolean isAutoDetect() {
        return autoDetect;
    }

    public void setAutoDetect(boolean autoDetect) {
        this.autoDetect = autoDetect;
    }

    public CurrencyModel() {}
    private String countryCode;
    private double rate;
    private String currency_code;
    private String name;
    private String currency_format;
    private boolean show;
    private String decimal;
    /**
     * Starts at -1. A copy rebuilt from a parcel also gets -1, because writeToParcel never writes
     * this field.
     */
    private  int position = -1;

    /**
     * Reads in exactly the order writeToParcel writes: four strings, the show byte, the rate, the
     * time, the apiCalled byte, then the country code. Reordering either side shifts every later
     * value. Booleans come back true for any nonzero byte.
     */
    protected CurrencyModel(Parcel in) {
        currency_code = in.readString();
        name = in.readString();
        currency_format = in.readString();
        decimal = in.readString();
        show = in.readByte() != 0;
        rate = in.readDouble();
        lastUpdatedTime = in.readLong();
        apiCalled = in.readByte() != 0;
        countryCode = in.readString();
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The Parcelable framework uses this to rebuild instances; newArray only allocates an array
     * whose slots are null.
     */
    public static final Creator<CurrencyModel> CREATOR = new Creator<CurrencyModel>() {
        @Override
        public CurrencyModel createFromParcel(Parcel in) {
            return new CurrencyModel(in);
        }

        @Override
        public CurrencyModel[] newArray(int size) {
            return new CurrencyModel[size];
        }
    };

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public boolean isApiCalled() {
        return apiCalled;
    }

    public void setApiCalled(boolean apiCalled) {
        this.apiCalled = apiCalled;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        // Each new format is logged under the tag "currencyconvert" before it is stored.
        Log.d("currencyconvert", currency_format);
        this.currency_format = currency_format;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getDecimal() {
        return decimal;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    @Override
    public String toString() {
        // Builds JSON-like text with single-quoted values and leaves out rate, show and the flags.
        // For example, code EUR, country DE and position -1 give
        // {currency_code:'EUR',country_code:'DE',position:'-1',...}, and any null field prints as
        // 'null'.
        return "{" +
                "currency_code:'" + currency_code + '\'' +
                ",country_code:'" + countryCode + '\'' +
                ",position:'" + position + '\'' +
                ",name:'" +name+'\''+
                ",currency_format:'" + currency_format + '\'' +
                ",decimal:'" + decimal + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor's read order. show and apiCalled are each stored as
        // one byte, 1 or 0.
        dest.writeString(currency_code);
        dest.writeString(name);
        dest.writeString(currency_format);
        dest.writeString(decimal);
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeDouble(rate);
        dest.writeLong(lastUpdatedTime);
        dest.writeByte((byte) (apiCalled ? 1 : 0));
        dest.writeString(countryCode);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
