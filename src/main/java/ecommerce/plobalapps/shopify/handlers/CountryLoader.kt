/*
 * Fetches a country list over HTTP and turns its JSON into CountryModel objects, optionally
 * filtered by the shipping countries stored in shared preferences. The countries getter picks the
 * URL from the constructor bundle and adds Basic credentials unless extra-details mode is on. It
 * returns an Observable that runs the call on subscribe and hands the body to parseCountries.
 * parseCountries handles three response shapes: the extra-details shape with English and Arabic
 * names, a store list with tax data read through parseCountry, and a plain name array cached in
 * utility.allCountriesResponse for the "*" case. The extraDetails field, set by the getter, steers
 * both the parser and CountryAuthenticator, so the getter must be read before either runs.
 */
package ecommerce.plobalapps.shopify.handlers

import android.content.Context
import android.os.Bundle
import android.util.Base64

import ecommerce.plobalapps.shopify.R.StringIds
import ecommerce.plobalapps.shopify.common.Utility

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import org.json.JSONArray
import org.json.JSONObject

import java.util.HashMap
import java.util.concurrent.TimeUnit

import privaza.android.baselib.handlers.BaseApiHandler
import privaza.android.baselib.model.CountryModel

/**
 * A null bundle keeps the default URL from utility.getURL and always sends credentials.
 */
class CountryLoader(private val context: Context, private val bundle: Bundle?) : BaseApiHandler() {
    private val utility: Utility = Utility.getInstance(context)
    /**
     * Set to true once the getter sees an "extra_details" key; nothing in this class sets it back,
     * so it stays on for the life of the instance.
     */
    private var extraDetails = false

    /**
     * Each read builds a new client, request and Observable; no network work happens until
     * something subscribes.
     */
    val countries: Observable<ArrayList<CountryModel>>
        get() {
            var countryurl = utility.getURL(24)
            // The authenticator is consulted only when a response comes back with 401.
            val client = OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES)
                    .authenticator(CountryAuthenticator()).build()
            if (bundle != null) {
                // The all-countries key wins over "extra_details": when both are present, only
                // this branch runs and extraDetails stays false.
                if (bundle.containsKey(context.resources.getString(StringIds.all_countries_key))) {
                    // The URL comes from the "all_countries_url" preference, with a built-in
                    // default when that preference is unset.
                    countryurl = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getString("all_countries_url", "https://d3myyafggcycom.cloudfront.net/assets/json/countries.json")!!
                } else if (bundle.containsKey("extra_details")) {
                    extraDetails = true
                    // For extra details, the bundle value stored under "extra_details" is itself
                    // the URL to load.
                    countryurl = bundle.getString("extra_details")
                }
            }
            val requestBuilder = Request.Builder()
            requestBuilder.url(countryurl)
                    .get()
            // The credentials are the api key and token joined by a colon, Base64 encoded with
            // NO_WRAP so the header value holds no line break.
            if (!extraDetails) {
                val authorizationString = utility.app_api_key + ":" + utility.app_token
                val base64String = Base64.encodeToString(authorizationString.toByteArray(), Base64.NO_WRAP)
                requestBuilder.addHeader("Authorization", "Basic $base64String")
            }

            // The call runs synchronously inside the subscribe lambda, on whatever scheduler the
            // subscriber chooses, and is repeated for each subscription. Only onNext or onError is
            // ever signalled, never onComplete.
            return Observable.create(ObservableOnSubscribe<ArrayList<CountryModel>> { e ->
                var success = false
                try {
                    val response = client.newCall(requestBuilder.build()).execute()
                    // A non-2xx status and a null result from parseCountries both end in onError
                    // with an empty-message Throwable.
                    if (response.isSuccessful) {
                        val responseString = response.body!!.string()
                        val allCountries = parseCountries(responseString)
                        if (allCountries != null) {
                            success = true
                            e.onNext(allCountries)
                        }
                    }
                    response.close()
                    if (!success) {
                        e.onError(Throwable(""))
                    }

                } catch (exception: Exception) {
                    exception.printStackTrace()
                    e.onError(exception)
                }
            })
        }

    /**
     * Returns null when any JSON step inside the try throws. Otherwise it returns a list that may
     * be empty.
     */
    private fun parseCountries(response: String): ArrayList<CountryModel>? {
        val countrylist = ArrayList<CountryModel>()
        val shopPreference = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val isShippingAvailable = shopPreference.getBoolean(context.getString(StringIds.shipping_countries_enabled), false)
        val availableShipping = shopPreference.getString(context.getString(StringIds.shipping_countries), null)
        val availableCountries = HashMap<String, ArrayList<String>>()

        // availableCountries maps each key of the stored shipping JSON object to the first two
        // strings of its array. For example, {"A":["a","b"]} gives availableCountries["A"] = [a,
        // b]. Only the keys are read later. This parsing sits outside the try, so malformed data
        // throws to the Observable's catch instead of returning null.
        if (isShippingAvailable) {
            if (availableShipping != null) {
                val res = JSONObject(availableShipping)
                val itr = res.keys()
                while (itr.hasNext()) {
                    val key = itr.next()
                    val value = res.get(key)
                    value as JSONArray
                    val simpleArray = ArrayList<String>()
                    simpleArray.add(value.getString(0))
                    simpleArray.add(value.getString(1))
                    availableCountries[key] = simpleArray
                }
            }
        }
        try {
            // In the extra-details shape, each country has an "en" name, an optional "ar" name and
            // optional "provinces" of the same shape. The shipping filter is not applied here.
            if (extraDetails) {
                val jsonObject = JSONObject(response)
                if (jsonObject.has("countries")) {
                    val countries = jsonObject.getJSONArray("countries")
                    val total = countries.length()
                    if (total > 0) {
                        var i = 0
                        // do-while is safe only because total > 0 was checked just above.
                        do {
                            val country = countries.getJSONObject(i)
                            val countryName = country.getString("en")
                            val countryObj = CountryModel()
                            countryObj.name = countryName
                            // isNull is also true for a missing key, so translations are set only
                            // when "ar" exists and is non-null.
                            if (!country.isNull("ar")) {
                                val map = HashMap<String, String>()
                                map["ar"] = country.getString("ar")
                                countryObj.translations = map
                            }
                            if (country.has("provinces")) {
                                val provinces = country.getJSONArray("provinces")
                                val states = ArrayList<CountryModel>()
                                val states_total = provinces.length()
                                if (states_total > 0) {
                                    var j = 0
                                    do {
                                        val province_json = provinces[j] as JSONObject
                                        val province = CountryModel()
                                        province.name = province_json.getString("en")
                                        if (!province_json.isNull("ar")) {
                                            val map = HashMap<String, String>()
                                            map["ar"] = province_json.getString("ar")
                                            province.translations = map
                                        }
                                        states.add(province)
                                        j++
                                    } while (j < states_total)
                                }
                                countryObj.provinces = states
                            }
                            countrylist.add(countryObj)
                            i++
                        } while (i < total)
                    }
                }
            } else {
                if (bundle != null) {
                    // For the all-countries request, the raw body is cached and an empty list is
                    // returned, so the subscriber gets an empty onNext. The "*" branch below reads
                    // this cache, so this load must have happened earlier.
                    if (bundle.containsKey(context.resources.getString(StringIds.all_countries_key))) {
                        utility.allCountriesResponse = response
                        return countrylist
                    }
                }
                // A "*" country code stands for all countries: the cached full list is used instead.
                if (!response.contains("\"code\":\"*\"")) {
                    // The "*" test is a plain substring match on compact JSON, so a body written
                    // as "code": "*" with a space takes this branch.
                    val jsonObject = JSONObject(response)
                    if (jsonObject.has("countries")) {
                        val countries = jsonObject.getJSONArray("countries")
                        val total = countries.length()
                        if (total > 0) {
                            var isCountryAvailable: Boolean
                            var i = 0
                            do {
                                val country = countries.getJSONObject(i)
                                val countryName = country.getString("name")
                                val countryObj: CountryModel
                                // When the shipping restriction is on, a country is kept only if
                                // its name is a key of availableCountries. When it is off, every
                                // country is kept. Example: restriction on with keys {A} and
                                // countries A and B keeps only A.
                                isCountryAvailable = isShippingAvailable && availableCountries.keys.contains(countryName)
                                if (isCountryAvailable || !isShippingAvailable) {
                                    countryObj = parseCountry(country, countryName)
                                    countrylist.add(countryObj)
                                }
                                i++
                            } while (i < total)
                        }
                    }

                } else {
                    val allCountriesResponse = utility.allCountriesResponse
                    // The cache must hold a JSON array of names. A cached body in any other shape
                    // makes this constructor throw, and parseCountries then returns null.
                    val alCountries = JSONArray(allCountriesResponse)
                    val total = alCountries.length()
                    if (total > 0) {
                        var i = 0
                        do {
                            val countryName = alCountries.getString(i)
                            val countryObj: CountryModel
                            val isCountryAvailable = isShippingAvailable && availableCountries.keys.contains(countryName)
                            if (isCountryAvailable || !isShippingAvailable) {
                                countryObj = CountryModel()
                                countryObj.name = countryName
                                // These entries carry only a name and an empty province list, with
                                // no id, tax or code.
                                countryObj.provinces = ArrayList()
                                countrylist.add(countryObj)
                            }

                            i++
                        } while (i < total)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return countrylist
    }

    /**
     * Every listed key is read with a strict getter, so a single country or province missing one
     * of them throws. parseCountries catches that and returns null for the whole list.
     */
    private fun parseCountry(jsonObject: JSONObject, countryName: String): CountryModel {
        val country = CountryModel()
        val id = jsonObject.getLong("id")
        val tax = jsonObject.getDouble("tax")
        val code = jsonObject.getString("code")
        val tax_name = jsonObject.getString("tax_name")
        country.id = id
        country.name = countryName
        country.tax = tax
        country.code = code
        country.tax_name = tax_name
        if (jsonObject.has("provinces")) {
            val provinces = jsonObject.getJSONArray("provinces")
            val states = ArrayList<CountryModel>()
            val states_total = provinces.length()
            if (states_total > 0) {
                var j = 0
                do {
                    // A non-object province element throws ClassCastException, which
                    // parseCountries also catches.
                    val province_json = provinces[j] as JSONObject
                    val province = CountryModel()
                    val pid = province_json.getLong("id")
                    val pcid = province_json.getLong("country_id")
                    val pname = province_json.getString("name")
                    val pcode = province_json.getString("code")
                    val ptax = province_json.getDouble("tax")
                    val ptax_name = province_json.getString("tax_name")
                    val ptax_type = province_json.getString("tax_type")
                    province.id = pid
                    province.country_id = pcid
                    province.name = pname
                    province.code = pcode
                    province.tax = ptax
                    province.tax_name = ptax_name
                    province.tax_type = ptax_type
                    states.add(province)
                    j++
                } while (j < states_total)
            }
            country.provinces = states
        }
        return country
    }

    /**
     * Inner so it can read extraDetails and utility. Returning null tells OkHttp to stop retrying
     * and deliver the 401 response to the caller.
     */
    inner class CountryAuthenticator : Authenticator {

        override fun authenticate(route: Route?, response: Response): Request? {
            if (extraDetails) return null // The extra-details host gets no app credentials.
            val key = utility.app_api_key + ":" + utility.app_token
            val basicAuth = "Basic " + Base64.encodeToString(key.toByteArray(), Base64.NO_WRAP)
            // The getter already sends this same header, so a retry with new credentials happens
            // only when the stored key or token differs from the values used to build the request.
            return if (basicAuth == response.request.header("Authorization")) {
                null // If we already failed with these credentials, don't retry.
            } else response.request.newBuilder()
                    .header("Authorization", basicAuth)
                    .build()
        }
    }

    companion object {
        private val TAG = "ShopHandler"
    }
}
