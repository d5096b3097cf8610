/*
 * Gives readable names to R.id values from the order-details, gift-card and order-confirmation
 * layouts, so screens use these constants rather than the generated ids. The nested class groups
 * the gift-card and confirmation ids.
 */
package qualetec.android.app;

/**
 * Names for the app's generated view ids that the screens look up.
 */
public final class ViewIds {
    // layout/activity_my_orders_details_layout
    public static final int orderDetailsOrderNumberView = R.id.order_details_order_number;
    public static final int orderDetailsDateView = R.id.order_details_date;
    public static final int orderDetailsItemQuantity = R.id.order_details_item_quantity;
    public static final int orderDetailsHeaderPriceView = R.id.order_details_header_price;
    public static final int orderDetailsItemPriceView = R.id.order_details_item_price;
    public static final int orderDetailsListTitleView = R.id.order_details_list_title;
    public static final int orderDetailsPaymentStatusView = R.id.order_details_payment_status;
    public static final int orderDetailsFulfillmentStatusView = R.id.order_details_fulfillment_status;
    public static final int orderDetailsLineitemsView = R.id.order_details_lineitems;
    public static final int orderDetailsOptionsContainer = R.id.order_details_options_container;
    public static final int orderDetailsProgressContainer = R.id.order_details_progress_container;
    public static final int OrderlineitemsRecyclerView = R.id.order_details_recommendations;

    public static final class ViewIdConstants {
        // layout/layout_gift_card
        public static final int giftCardAmount = R.id.txt_gift_card_amount;
        // layout/fragment_order_confirmation
        public static final int contactUs = R.id.tv_contact_us;
        /**
         * Same id as FragmentOrderConfirmationBinding.viewClickBlocker, which the binding types as
         * a TextView.
         */
        public static final int noActionText = R.id.view_click_blocker;
        /**
         * Same id as the binding's btnViewOrder button.
         */
        public static final int btnViewOrder = R.id.btn_view_order;
    }
}
