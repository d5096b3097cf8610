/*
 * Runs on subscription on the subscriber's thread: the cart is cleared first, then the config is
 * fetched, and a failure in either step reaches onError.
 */
package ecommerce.plobalapps.shopify.config

import android.content.Context
import ecommerce.plobalapps.shopify.network.backEndRequest
import ecommerce.plobalapps.shopify.network.backEndUrl
import ecommerce.plobalapps.shopify.network.call
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import org.json.JSONObject
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.utils.CartHelper

/**
 * The app's config after an order: the app's cart is emptied (unless the order came from buy-now,
 * which bypassed the cart), then GET <base URL>config; emits the answer's JSON as object2.
 */
class ConfigRequest(private val context: Context, private val isFromBuyNow: Boolean) {

    fun create(): Observable<ConfigModel> = Observable.create(ObservableOnSubscribe<ConfigModel> { e ->
        try {
            // The cart is cleared before the request is sent, so it stays empty even when the
            // fetch that follows fails.
            if (!isFromBuyNow) CartHelper.getInstance(context).clearCart()
            // A non-2xx answer throws inside call, and a body that is not a JSON object throws in
            // the constructor; both end up in the catch.
            val json = JSONObject(call(backEndRequest(context, backEndUrl(context, "config"))))
            e.onNext(ConfigModel().apply { object2 = json })
        } catch (ex: Exception) {
            e.onError(ex)
        }
    })
}
