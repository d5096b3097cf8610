/*
 * Turns payment-success, payment-failure and reorder events into single log lines under one tag.
 * Callers reach the one shared instance through getInstance, and since nothing is kept between
 * calls the methods can run in any order.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.os.Bundle
import org.json.JSONObject
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.utils.AppLog

/** Payment and order events. Analytics services are not rebuilt: each event is written to the log. */
class PAEventLogger private constructor() {

    fun sendPaymentSuccessAnalytics(context: Context, result: JSONObject, payment: PaymentOptionsModel?,
                                    action: String, lineItems: LinkedHashMap<Int, Bundle>?) {
        // A null payment prints as null/null, and the map's values are the per-item Bundles,
        // logged in their own text form.
        AppLog.log(TAG, "$action result=$result payment=${payment?.name}/${payment?.id} items=${lineItems?.values}")
    }

    fun sendPaymentFailAnalytics(context: Context, amount: String, payment: PaymentOptionsModel?) {
        AppLog.log(TAG, "Payment Failed amount=$amount payment=${payment?.name}/${payment?.id}")
    }

    fun sendReOrderAnalytics(context: Context, orderName: String) {
        AppLog.log(TAG, "Reorder order=$orderName")
    }

    companion object {
        private const val TAG = "PAEventLogger"
        /**
         * Created eagerly along with the companion, and getInstance returns it whatever context is
         * passed, null included.
         */
        private val instance = PAEventLogger()

        @JvmStatic
        fun getInstance(context: Context?): PAEventLogger = instance
    }
}
