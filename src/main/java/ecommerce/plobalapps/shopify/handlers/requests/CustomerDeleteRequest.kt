/*
 * Wraps one customer-delete request to the back end in a cold Observable that makes the call on
 * subscription.
 */
package ecommerce.plobalapps.shopify.handlers.requests

import android.content.Context
import ecommerce.plobalapps.shopify.network.backEndRequest
import ecommerce.plobalapps.shopify.network.call
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import org.json.JSONObject

/** Deletes a customer: POST params to the URL (the back end's customer-delete); emits the answer's JSON. */
class CustomerDeleteRequest(private val context: Context?, private val url: String,
                            private val params: JSONObject, private val versionCode: String) {

    fun send(): Observable<JSONObject> = Observable.create(ObservableOnSubscribe<JSONObject> { e ->
        try {
            // Because params is never null, this request is always a POST, and versionCode fills
            // the Code-Version header. A null context throws here and is passed to onError like
            // any other failure.
            e.onNext(JSONObject(call(backEndRequest(context!!, url, params, versionCode))))
        } catch (ex: Exception) {
            e.onError(ex)
        }
    })
}
