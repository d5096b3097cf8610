/*
 * Reads the stored checkout id, fetches that checkout from the store's admin API on an IO thread,
 * and passes its "checkout" object to answer on the main thread. answer judges completion from the
 * "order" field alone, stores a completed order on the shared checkout and calls onTaskCompleted
 * once.
 */
package ecommerce.plobalapps.shopify.tasks

import android.content.Context
import android.os.Messenger
import ecommerce.plobalapps.shopify.R.StringIds
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.core.config.ShopifyConfig
import ecommerce.plobalapps.shopify.network.call
import ecommerce.plobalapps.shopify.network.storeRequest
import ecommerce.plobalapps.shopify.sdk.models.Checkout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import privaza.android.baselib.listeners.TaskListener

/**
 * Asks the store for the state of the current checkout (its id kept in the preference
 * "checkout_id"): GET https://<shop_url>/admin/api/2022-04/checkouts/<checkout_id>.json answers
 * {"checkout": {"order": {"id": 123, "name": "#1001"}}}, "order" being null until it is completed.
 * Completed: onTaskCompleted({title: the thank-you text, order_id: the order's name}), and the
 * order is set on SDKUtility's checkoutNew. Not completed: onTaskCompleted({title: the payment
 * failure text}). A failed call: onTaskFailed({message}). Answers come on the main thread.
 */
class OrderTask(what: Int, messenger: Messenger?, private val context: Context?, params: JSONObject?,
                flag: Boolean, sourceScreen: String, private val listener: TaskListener) {

    fun execute() {
        // context must be non-null here; the application context is used so the pending request
        // does not keep a screen alive.
        val ctx = context!!.applicationContext
        val checkoutId = ctx.getSharedPreferences(ctx.packageName, Context.MODE_PRIVATE).getString("checkout_id", "")
        val url = "https://${Utility.getInstance(ctx).shop_url}/admin/api/${ShopifyConfig.apiVersion}/checkouts/$checkoutId.json"
        // Network errors and a reply without a "checkout" object both throw inside the callable
        // and so reach onTaskFailed; a null exception message becomes "".
        Observable.fromCallable { JSONObject(call(storeRequest(ctx, url))).getJSONObject("checkout") }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer(ctx, it) }, { listener.onTaskFailed(JSONObject().put("message", it.message ?: "")) })
    }

    private fun answer(ctx: Context, checkout: JSONObject) {
        val result = JSONObject()
        // optJSONObject yields null for a missing key, a JSON null or a non-object value, so all
        // three count as not completed.
        val order = checkout.optJSONObject("order")
        if (order == null) {
            result.put(ctx.getString(StringIds.title), ctx.getString(StringIds.tag_payment_failure))
        } else {
            val name = order.optString("name")
            // When checkoutNew is null the order is stored nowhere, but the listener still gets
            // the thank-you result.
            SDKUtility.getInstance(ctx).checkoutNew?.order = Checkout.CompletedOrder(order.getString("id"), name)
            result.put(ctx.getString(StringIds.title), ctx.getString(StringIds.title_thank_you))
            result.put(ctx.getString(StringIds.order_id), name)
        }
        listener.onTaskCompleted(result)
    }
}
