/*
 * Parses one fulfilment from JSON into a tracking URL and its line items, and carries it between
 * screens as a Parcelable.
 */
package ecommerce.plobalapps.shopify.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One fulfilment of an order (the store's REST fulfillment: tracking_url, line_items). A null
 * tracking_url reads as the text "null", which the order details screen replaces by the order's
 * customer URL.
 */
public class Fulfillment implements Parcelable {
    public ArrayList<LineItem> lineItems;
    public String trackingUrl;

    public Fulfillment(JSONObject o) {
        // A missing key gives an empty string.
        trackingUrl = o.optString("tracking_url");
        // A missing or null line_items value gives an empty list, never null.
        lineItems = LineItem.list(o.optJSONArray("line_items"));
    }

    protected Fulfillment(Parcel in) {
        trackingUrl = in.readString();
        lineItems = in.createTypedArrayList(LineItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order that the Parcel constructor reads them, tracking URL first and
        // then the typed list; changing one side alone corrupts the other.
        dest.writeString(trackingUrl);
        dest.writeTypedList(lineItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Fulfillment> CREATOR = new Creator<Fulfillment>() {
        @Override
        public Fulfillment createFromParcel(Parcel in) {
            return new Fulfillment(in);
        }

        @Override
        public Fulfillment[] newArray(int size) {
            return new Fulfillment[size];
        }
    };
}
