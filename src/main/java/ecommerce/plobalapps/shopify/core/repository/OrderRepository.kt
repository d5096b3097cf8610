/*
 * Fetches one order from the store's admin REST API on an IO thread and hands the parsed Order, or
 * the failure, to a callback. fetch and getOrderDetails are aliases: each wraps a string id in ID
 * and routes through getOrderById, so all three build the same URL and share one error path.
 */
package ecommerce.plobalapps.shopify.core.repository

import android.content.Context
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.core.callback.ApiCallbacks
import ecommerce.plobalapps.shopify.core.config.ShopifyConfig
import ecommerce.plobalapps.shopify.core.model.OrderModels.Order
import ecommerce.plobalapps.shopify.network.call
import ecommerce.plobalapps.shopify.network.storeRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * The one order look-up: GET https://<shop_url>/admin/api/2022-04/orders/<n>.json, where n is the
 * number of the id given ("123" or "gid://shopify/Order/123"); the answer's "order" object is
 * parsed, and the callback is called on the main thread.
 */
class OrderRepository(private val config: ShopifyConfig, private val client: OkHttpClient,
                      private val context: Context, private val sourceScreen: String) {

    fun getOrderById(id: ID, callback: ApiCallbacks.ResponseCallback<in Order>) {
        val url = "https://${Utility.getInstance(context).shop_url}/admin/api/${config.apiVersion}/orders/" +
                id.toString().substringAfterLast('/') + ".json"
        // Network errors, non-2xx answers, a missing order key and date parse failures all throw
        // inside fromCallable and reach callback.onError. Nothing is sent until the subscribe
        // below.
        Observable.fromCallable { Order(JSONObject(call(storeRequest(context, url), client)).getJSONObject("order")) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onResponse(it) }, { callback.onError(it) })
    }

    fun fetch(id: String, callback: ApiCallbacks.ResponseCallback<in Order>) = getOrderById(ID(id), callback)

    fun getOrderDetails(id: String, callback: ApiCallbacks.ResponseCallback<in Order>) = getOrderById(ID(id), callback)
}
