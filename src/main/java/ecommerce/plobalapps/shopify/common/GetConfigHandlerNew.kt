/*
 * Reads the my-orders block out of the app settings JSON cached in the package-named preferences
 * and wraps it in a ConfigModel for the order screens. Nothing is read until the Observable is
 * subscribed, and then the work runs on the subscriber's thread.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import ecommerce.plobalapps.shopify.R.StringIds
import io.reactivex.Observable
import org.json.JSONObject
import privaza.android.baselib.model.ConfigModel

/**
 * Settings read from the cached app settings (the JSON of request 1, kept under the preference named
 * by the string review_client_details).
 */
object GetConfigHandlerNew {

    /**
     * The my-orders settings sit at app.dependency_json.ecomm.settings.my_orders:
     * {"links": {"reorder": {...}, "fulfillment_actions": [buttons]}, "buttons": [buttons]}, a button
     * being {"label", "link_type", "tracking_type", "script": {"url", "request_method"},
     * "conditions": [...], "requires_refresh_after_action"}. Emits object2 = links, object4 =
     * buttons; no cached settings or no my_orders is an error.
     */
    fun getMyOrderConfig(context: Context): Observable<ConfigModel> = Observable.fromCallable {
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // If any level of this path is missing, getJSONObject throws, and fromCallable delivers
        // that exception as onError instead of emitting.
        val myOrders = JSONObject(prefs.getString(context.getString(StringIds.review_client_details), "") ?: "")
            .getJSONObject("app").getJSONObject("dependency_json").getJSONObject("ecomm")
            .getJSONObject("settings").getJSONObject("my_orders")
        ConfigModel().apply {
            // optJSONObject and optJSONArray give null for a missing key, so object2 or object4
            // can be null even when my_orders itself exists.
            object2 = myOrders.optJSONObject("links")
            object4 = myOrders.optJSONArray("buttons")
        }
    }
}
