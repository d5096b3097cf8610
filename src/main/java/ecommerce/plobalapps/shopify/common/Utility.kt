/*
 * Wraps the package-named preferences in typed read and write helpers for the shop settings and
 * the signed-in user's keys. getInstance makes a new Utility on every call, and every property
 * reads the preferences afresh on each access, so no value is held in this object between reads.
 * Writes use apply, which updates the in-memory preferences at once and writes to disk later.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.content.SharedPreferences
import privaza.android.baselib.utils.PlobalFunctions

/**
 * The shop's settings and the signed-in user's key-value pairs, all kept in the package-named
 * preferences: "app_api_key", "app_token", "shop_url" (host of the store, no scheme),
 * "all_countries_response", "customer_account_settings", and the user's pairs ("ID", "EMAIL").
 */
class Utility private constructor(private val context: Context) {
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    val app_api_key: String get() = read("app_api_key")
    val app_token: String get() = read("app_token")
    val shop_url: String get() = read("shop_url")

    var allCountriesResponse: String
        get() = read("all_countries_response")
        set(value) = prefs.edit().putString("all_countries_response", value).apply()

    /** The customer account setting (request 42's answer): "disabled" logs the user out at start-up. */
    var customerAccountSettings: String
        get() = read("customer_account_settings")
        set(value) = prefs.edit().putString("customer_account_settings", value).apply()

    /** Addresses on the app's back end: 24 is the shop's countries. */
    fun getURL(type: Int): String =
        PlobalFunctions.getInstanceOfPlobalFunctions(context).getBaseUrl(context) + (if (type == 24) "countries" else "")

    fun getKeyValuePair(key: String): String = read(key)

    /** A user is logged in while the user's "ID" is stored. */
    fun IsUserLoggedIn(): Boolean = getKeyValuePair("ID").isNotEmpty()

    fun logoutLocally() {
        // Removes only ID and EMAIL, which makes IsUserLoggedIn false at once while the shop
        // settings and other keys stay.
        prefs.edit().remove("ID").remove("EMAIL").apply()
    }

    /**
     * A missing key reads as an empty string, never null.
     */
    private fun read(key: String): String = prefs.getString(key, "") ?: ""

    companion object {
        @JvmStatic
        fun getInstance(context: Context?): Utility = Utility(context!!.applicationContext ?: context)
    }
}
