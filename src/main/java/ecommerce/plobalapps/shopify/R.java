package ecommerce.plobalapps.shopify;

/**
 * String resource ids of the shop library. They point at the app's resources (the library's
 * resources are merged into the app's package).
 */
public final class R {
    public static final class StringIds {
        public static final int all_countries_key = qualetec.android.app.R.string.all_countries_key;
        public static final int message_key = qualetec.android.app.R.string.message_key;
        public static final int shipping_countries_enabled = qualetec.android.app.R.string.shipping_countries_enabled;
        public static final int shipping_countries = qualetec.android.app.R.string.shipping_countries;
        public static final int preview_code = qualetec.android.app.R.string.preview_code;
        public static final int review_client_details = qualetec.android.app.R.string.review_client_details;
        public static final int title = qualetec.android.app.R.string.title;
        public static final int order_id = qualetec.android.app.R.string.order_id;
        public static final int title_thank_you = qualetec.android.app.R.string.title_thank_you;
        public static final int tag_payment_failure = qualetec.android.app.R.string.tag_payment_failure;
    }
}
