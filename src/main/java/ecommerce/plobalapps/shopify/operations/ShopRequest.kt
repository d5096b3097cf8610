/*
 * Fetches the shop settings from the back end, copies three of their values into AppConfig and the
 * preferences, and emits the raw body in a Bundle under RESPONSE. The work runs on subscription,
 * and every failure goes to onError, in which case nothing is stored.
 */
package ecommerce.plobalapps.shopify.operations

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.network.backEndRequest
import ecommerce.plobalapps.shopify.network.backEndUrl
import ecommerce.plobalapps.shopify.network.call
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import org.json.JSONObject
import privaza.android.baselib.utils.AppConfig

/**
 * The shop settings: GET <base URL>shop-settings, answer {"shop": {"currency", "myshopify_domain",
 * "money_format", ...}}; the body is kept under "SHOP_RESPONSE", the shop's currency and domain in
 * AppConfig.clientBasicInfo and its money format under "money_format".
 */
class ShopRequest(private val context: Context) {

    fun loadShopSettings(): Observable<Bundle> = Observable.create(ObservableOnSubscribe<Bundle> { e ->
        try {
            val body = call(backEndRequest(context, backEndUrl(context, "shop-settings")))
            // A body without a shop object is treated as an empty object, so currency, domain and
            // money format are stored as empty strings instead of failing.
            val shop = JSONObject(body).optJSONObject("shop") ?: JSONObject()
            AppConfig.clientBasicInfo.currency = shop.optString("currency")
            AppConfig.clientBasicInfo.myshopify_domain = shop.optString("myshopify_domain")
            // apply makes the stored values readable at once, while the write to disk finishes
            // later.
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                .putString("SHOP_RESPONSE", body).putString("money_format", shop.optString("money_format")).apply()
            e.onNext(Bundle().apply { putString("RESPONSE", body) })
        } catch (ex: Exception) {
            e.onError(ex)
        }
    })
}
