/*
 * Turns the ecomm part of the app settings into the shared AppConfig model and the package-named
 * preferences file, and builds the app_details JSON that RequestService reads for request 1.
 * evaluateConditions checks an order's financial and fulfillment status against a JSON rule list.
 * fetchProducts pulls product JSON from the store, one io-thread request per product, and reports
 * each result on the main thread. All state lives in AppConfig singletons and preferences; the
 * single helper instance holds none of its own.
 */
package qualetec.android.app.helpers

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.core.model.OrderModels.Order
import ecommerce.plobalapps.shopify.network.call
import ecommerce.plobalapps.shopify.network.storeRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.listeners.ResultListener
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.utils.AppConfig
import privaza.android.baselib.utils.AppLog
import privaza.android.baselib.utils.PlobalFunctions
import qualetec.android.app.R

/** The app's settings helper: ecomm settings, the app details sent with request 1, order button conditions, product titles. */
class AppConfigHelper {

    companion object {
        /**
         * Created eagerly with the companion, so getInstance returns this same object to Kotlin
         * and, through JvmStatic, to Java callers.
         */
        private val instance = AppConfigHelper()

        @JvmStatic
        fun getInstance(): AppConfigHelper = instance
    }

    /**
     * Keeps the ecomm settings of the app settings (app.dependency_json.ecomm):
     * {"platform": "shopify", "menu_type": "3", "start_feature": "...", "customer_account": "enabled",
     *  "shop_url": "shop.example.com", "limespot": {"enabled": true},
     *  "integrations": [{"id": "loginscreen" | "webview", "details": {...}}],
     *  "show_payment_status": true, "show_fulfillment_status": true, "product_title_fetch": false,
     *  "config_names": {"<config key>": "<feature name>"},
     *  "settings": {"currency": {"shopify_currency": false, "multi_currency": {...}}}}
     * Absent flags keep their defaults (resetAppSettings removed them before).
     */
    fun saveEcommSettings(context: Context, ecomm: JSONObject) {
        // Writes into the shared AppConfig.appModel; a missing key gives optString's empty string,
        // so an earlier menu type or start feature becomes "" rather than being kept.
        val model = AppConfig.appModel
        model.setMenu_type(ecomm.optString("menu_type"))
        model.setStart_feature(ecomm.optString("start_feature"))
        model.setCustomer_account(ecomm.optString("customer_account"))

        // Cleared first so that a second call replaces the list instead of appending duplicates; a
        // missing array leaves it empty, and an item without details gets an empty JSONObject.
        AppConfig.integrations.clear()
        val integrations = ecomm.optJSONArray("integrations") ?: JSONArray()
        for (i in 0 until integrations.length()) {
            val item = integrations.getJSONObject(i)
            AppConfig.integrations.add(IntegrationsModel(item.optString("id"), item.optJSONObject("details") ?: JSONObject()))
        }

        AppConfig.limeSpot.enabled = ecomm.optJSONObject("limespot")?.optBoolean("enabled") ?: false

        val editor = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
        // Only overwritten when non-empty, so an answer without shop_url keeps the URL stored
        // earlier.
        if (!TextUtils.isEmpty(ecomm.optString("shop_url"))) editor.putString("shop_url", ecomm.optString("shop_url"))
        for (flag in arrayOf("show_payment_status", "show_fulfillment_status", "product_title_fetch")) {
            // Written only when present, so a missing flag keeps its earlier value instead of
            // being forced to false.
            if (ecomm.has(flag)) editor.putBoolean(flag, ecomm.optBoolean(flag))
        }
        val names = ecomm.optJSONObject("config_names") ?: JSONObject()
        // Each entry gets a prefixed key, e.g. {"orders": "My Orders"} becomes the string pref
        // config_name_orders = "My Orders".
        for (key in names.keys()) editor.putString("config_name_$key", names.getString(key))
        val currency = ecomm.optJSONObject("settings")?.optJSONObject("currency")
        // Written only when the currency object carries the flag; the pref key is the
        // tag_shopify_currency string resource.
        if (currency != null && currency.has("shopify_currency")) {
            editor.putBoolean(context.getString(R.string.tag_shopify_currency), currency.optBoolean("shopify_currency"))
        }
        // commit writes synchronously, so the values can be read as soon as this returns.
        editor.commit()
    }

    /** What request 1 sends as "app_details". */
    fun getAppDetails(context: Context): JSONObject {
        val details = JSONObject()
        details.put("app_id", AppConfig.appModel.app_id)
        details.put("app_key", PlobalFunctions.getInstance(context).getAppKey())
        details.put("platform", "ANDROID")
        details.put("package_name", context.packageName)
        try {
            // If the package lookup fails, the catch only logs, and the details go out without
            // version_no and code_version but with the other four keys.
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            details.put("version_no", info.versionName)
            details.put("code_version", info.versionCode)
        } catch (e: Exception) {
            AppLog.log("AppConfigHelper", "no package info: $e")
        }
        return details
    }

    /** True when app settings from an earlier request 1 are cached. */
    fun hasAppDetails(context: Context): Boolean =
        !TextUtils.isEmpty(context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            .getString(context.getString(R.string.review_client_details), ""))

    /**
     * True when every condition holds for the order in config.object3. A condition is
     * {"field": "financial_status" | "fulfillment_status", "operator": "equals" | "not_equals", "value": "PAID"},
     * compared ignoring case. A malformed condition throws JSONException.
     */
    fun evaluateConditions(conditions: JSONArray?, config: ConfigModel): Boolean {
        // A null list counts as met; an empty array also passes because the loop never runs.
        if (conditions == null) return true
        // Precondition: object3 must hold an Order, or this cast throws ClassCastException.
        val order = config.object3 as Order
        for (i in 0 until conditions.length()) {
            val condition = conditions.getJSONObject(i)
            // An unknown field or a null status compares as "", so {"field": "x", "operator":
            // "not_equals", "value": "PAID"} holds, while equals "PAID" fails.
            val actual = when (condition.getString("field")) {
                "financial_status" -> order.financialStatus
                "fulfillment_status" -> order.fulfillmentStatus
                else -> null
            } ?: ""
            val value = condition.getString("value")
            val holds = when (condition.getString("operator")) {
                "equals" -> actual.equals(value, true)
                "not_equals" -> !actual.equals(value, true)
                else -> throw JSONException("unknown operator")
            }
            // Stops at the first failing condition: financialStatus "paid" with not_equals "PAID"
            // gives holds = false, so the check returns false without parsing later entries, and a
            // malformed later entry cannot throw.
            if (!holds) return false
        }
        return true
    }

    /**
     * Fetches each product from the store (GET https://SHOP_URL/admin/api/2022-04/products/ID.json with
     * the app's token, answer {"product": {"title": ...}}) and hands the listener its title (or the
     * product JSON when titleOnly is false) on the main thread. refresh is accepted for the callers' signature.
     */
    fun fetchProducts(
        activity: Activity, products: ArrayList<ProductModel>, disposables: CompositeDisposable,
        refresh: Boolean, titleOnly: Boolean, listener: ResultListener
    ) {
        val shopUrl = Utility.getInstance(activity).shop_url
        for (product in products) {
            // Only the part after the last slash is used, e.g. "a/b/123" gives "123"; an id
            // without a slash is used whole.
            val id = product.getProduct_id().substringAfterLast('/')
            val url = "https://$shopUrl/admin/api/2022-04/products/$id.json"
            // All requests start at once, so the listener is called in completion order, not list
            // order. A failure (network error, no product key, no title) is only logged and never
            // reported. Adding to the caller's CompositeDisposable lets the caller cancel fetches
            // still pending.
            disposables.add(Observable.fromCallable {
                JSONObject(call(storeRequest(activity, url))).getJSONObject("product")
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ json -> listener.onResult(if (titleOnly) json.getString("title") else json) },
                    { e -> AppLog.log("AppConfigHelper", "product $id not fetched: $e") }))
        }
    }

    /** The checkout's shipping address (the customer argument is not needed for it). */
    fun loadAddress(context: Context, customer: Any?): AddressModel? =
        SDKUtility.getInstance(context).shippingAddress
}
