/*
 * Builds an immutable order from the store's REST order JSON, normalising its statuses and parsing
 * its creation time, and passes it between screens as a Parcelable. Line items and fulfilments are
 * parsed through LineItem.list and Fulfillment, so an order owns two independent lists of the same
 * items plus one fulfilment list. Construction fails with ParseException when created_at is
 * missing or malformed. Every order that is built therefore has a non-null date, and writeToParcel
 * relies on that.
 */
package ecommerce.plobalapps.shopify.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** Holder of the order model. */
public class OrderModels {

    /**
     * An order as the store's REST API gives it (orders/{id}.json, the "order" object). Statuses
     * are kept in upper case: financial_status "paid" reads PAID; fulfillment_status null reads
     * UNFULFILLED and "partial" PARTIALLY_FULFILLED.
     */
    public static class Order implements Parcelable {
        /**
         * All fields are final, so after construction only the contents of the lists can change.
         */
        private final String id, graphQlId, name, orderNumber, financialStatus, fulfillmentStatus;
        private final String currencyCode, customerUrl, orderStatusUrl;
        private final Date createdAt;
        private final BigDecimal price;
        private final ArrayList<LineItem> lineItems;
        /** A second copy of every line item: the order details screen reduces these in place. */
        private final ArrayList<LineItem> unfulfilledLineItems;
        /**
         * Initialised here rather than in the constructors, so the Parcel constructor fills this
         * list with readTypedList instead of creating it.
         */
        private final ArrayList<Fulfillment> fulfillmentItemList = new ArrayList<>();

        public Order(JSONObject o) throws ParseException {
            id = o.optString("id");
            graphQlId = o.optString("admin_graphql_api_id", "gid://shopify/Order/" + id);
            name = o.optString("name");
            orderNumber = o.optString("order_number");
            // Upper-cased with Locale.US so the result does not depend on the device language's
            // case rules.
            financialStatus = LineItem.text(o, "financial_status").toUpperCase(Locale.US);
            String fulfillment = LineItem.text(o, "fulfillment_status").toUpperCase(Locale.US);
            // text turns a null status into an empty string, which this test maps to UNFULFILLED,
            // while a status such as fulfilled becomes FULFILLED and passes through unchanged.
            fulfillmentStatus = fulfillment.isEmpty() ? "UNFULFILLED"
                    : fulfillment.equals("PARTIAL") ? "PARTIALLY_FULFILLED" : fulfillment;
            currencyCode = o.optString("currency");
            customerUrl = o.optString("customer_url");
            orderStatusUrl = o.optString("order_status_url");
            // The pattern accepts an offset such as +05:30 or Z. A missing created_at makes parse
            // throw, so the whole order fails to build.
            createdAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(o.optString("created_at"));
            price = new BigDecimal(o.optString("total_price", "0"));
            lineItems = LineItem.list(o.optJSONArray("line_items"));
            // Parsed a second time so that its LineItem objects are separate from those in
            // lineItems; changing a quantity here leaves lineItems untouched.
            unfulfilledLineItems = LineItem.list(o.optJSONArray("line_items"));
            JSONArray fulfillments = o.optJSONArray("fulfillments");
            for (int i = 0; fulfillments != null && i < fulfillments.length(); i++) {
                // Each array element becomes a Fulfillment with its own line items, in the array's
                // order.
                fulfillmentItemList.add(new Fulfillment(fulfillments.optJSONObject(i)));
            }
        }

        public String getId() { return id; }
        public String getGraphQlId() { return graphQlId; }
        public String getName() { return name; }
        public String getOrderNumber() { return orderNumber; }
        public String getFinancialStatus() { return financialStatus; }
        public String getFulfillmentStatus() { return fulfillmentStatus; }
        public String getCurrencyCode() { return currencyCode; }
        public String getCustomerUrl() { return customerUrl; }
        public String getOrderStatusUrl() { return orderStatusUrl; }
        public Date getCreatedAt() { return createdAt; }
        public BigDecimal getPrice() { return price; }
        public BigDecimal totalPrice() { return price; }
        public ArrayList<LineItem> getLineItems() { return lineItems; }
        public ArrayList<LineItem> getUnfulfilledLineItems() { return unfulfilledLineItems; }
        public ArrayList<Fulfillment> getFulfillmentItemList() { return fulfillmentItemList; }

        protected Order(Parcel in) {
            id = in.readString();
            graphQlId = in.readString();
            name = in.readString();
            orderNumber = in.readString();
            financialStatus = in.readString();
            fulfillmentStatus = in.readString();
            currencyCode = in.readString();
            customerUrl = in.readString();
            orderStatusUrl = in.readString();
            // Restored from the milliseconds that writeToParcel stores, so the parcelled order
            // keeps the exact instant.
            createdAt = new Date(in.readLong());
            price = new BigDecimal(in.readString());
            lineItems = in.createTypedArrayList(LineItem.CREATOR);
            unfulfilledLineItems = in.createTypedArrayList(LineItem.CREATOR);
            in.readTypedList(fulfillmentItemList, Fulfillment.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The nine strings go out in the exact order the Parcel constructor reads them back,
            // so adding a field means editing both places.
            for (String s : new String[]{id, graphQlId, name, orderNumber, financialStatus, fulfillmentStatus,
                    currencyCode, customerUrl, orderStatusUrl}) {
                dest.writeString(s);
            }
            dest.writeLong(createdAt.getTime());
            dest.writeString(price.toString());
            dest.writeTypedList(lineItems);
            dest.writeTypedList(unfulfilledLineItems);
            dest.writeTypedList(fulfillmentItemList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Order> CREATOR = new Creator<Order>() {
            @Override
            public Order createFromParcel(Parcel in) {
                return new Order(in);
            }

            @Override
            public Order[] newArray(int size) {
                return new Order[size];
            }
        };
    }
}
