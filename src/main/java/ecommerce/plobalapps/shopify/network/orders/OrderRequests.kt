/*
 * Sends POST actions on a store order and emits the raw answer text. The three subclasses only fix
 * which body is sent, and the caller supplies the full URL. Nothing is sent until the Observable
 * is subscribed, and a non-2xx answer arrives as onError from call.
 */
package ecommerce.plobalapps.shopify.network.orders

import android.content.Context
import ecommerce.plobalapps.shopify.network.call
import ecommerce.plobalapps.shopify.network.storeRequest
import io.reactivex.Observable
import org.json.JSONObject

// The store's order actions (POST to the URL given, body JSON); each emits the answer's body.

/** A POST to the store that emits the answer's body. */
open class OrderPostRequest(private val context: Context, private val url: String,
                            private val sourceScreen: String, private val body: JSONObject) {
    /**
     * Subclasses always pass a non-null body, so storeRequest always chooses POST;
     * CancelOrderRequest relies on this by passing an empty JSONObject, which is sent as {}.
     */
    fun execute(): Observable<String> = Observable.fromCallable { call(storeRequest(context, url, body)) }
}

/** orders/{id}/cancel.json, with an empty body; the store answers {"order": {...}}. */
class CancelOrderRequest(context: Context, url: String, sourceScreen: String) :
    OrderPostRequest(context, url, sourceScreen, JSONObject())

/** orders/{id}/refunds/calculate.json with {"refund": {...}}; the store answers {"refund": {...}}. */
class CalculateRefundRequest(context: Context, url: String, sourceScreen: String, body: JSONObject) :
    OrderPostRequest(context, url, sourceScreen, body)

/** orders/{id}/refunds.json with {"refund": {...}}; the store answers {"refund": {...}}. */
class CreateRefundRequest(context: Context, url: String, sourceScreen: String, body: JSONObject) :
    OrderPostRequest(context, url, sourceScreen, body)
