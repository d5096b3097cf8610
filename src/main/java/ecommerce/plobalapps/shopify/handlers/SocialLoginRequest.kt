/*
 * Registers or updates a social-login customer with the backend and returns that customer with a
 * password taken from the reply. sendSocialLogin reads the api key and app id from appDetails,
 * builds a JSON body from the customer's fields and the app key, and adds a preview code for
 * preview apps. For type "UPDATE" it switches to PUT and adds an encoded password. The returned
 * Observable runs the call on subscribe, and a reply with error 0 goes through parseCustomer,
 * which writes the decoded password into the constructor's customer object and emits that same
 * object.
 */
package ecommerce.plobalapps.shopify.handlers

import android.content.Context
import android.text.TextUtils
import android.util.Base64

import ecommerce.plobalapps.shopify.data.models.Customer
import ecommerce.plobalapps.shopify.R.StringIds

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

import java.util.concurrent.TimeUnit

import privaza.android.baselib.utils.AppConfig
import privaza.android.baselib.utils.PlobalFunctions

class SocialLoginRequest(private val context: Context, private val appDetails: JSONObject, private val customer: Customer,private val type:String) {
    private val functions = PlobalFunctions.getInstanceOfPlobalFunctions(context)

    fun sendSocialLogin(): Observable<Customer> {
        var api_key = ""
        var app_id: String = ""
        try {
            // A missing api_key blanks both values, while a missing app_id blanks only app_id.
            // Either way the headers are still sent, with empty strings.
            api_key = appDetails.getString("api_key")
            try {
                app_id = appDetails.getString("app_id")
            } catch (e: Exception) {
                app_id = ""
            }

        } catch (e: Exception) {
            api_key = ""
            app_id = ""
        }

        var url_cust = functions.getBaseUrl(context) + "social-login"
        var paramCustomer = JSONObject()
        var JSON_CONTENT = "application/json; charset=utf-8".toMediaTypeOrNull()

        // Failures while filling the body are swallowed, and the request goes out with whatever
        // fields were added before the failure.
        try {
            paramCustomer.put("fb_user_id", customer.id)
            paramCustomer.put("email", customer.email)
            paramCustomer.put("first_name", customer.firstName)
            paramCustomer.put("last_name", customer.lastName)
            paramCustomer.put("app_key", AppConfig.appModel.app_key)

        } catch (e: Exception) {
        }

        // For preview apps, a non-empty preview code is sent both as a query parameter and as a
        // body field. An empty or missing code adds neither.
        if (AppConfig.appModel.is_preview_app()) {
            val shopPreference = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            val loginCode = shopPreference.getString(context.getString(StringIds.preview_code), "")
            if (!TextUtils.isEmpty(loginCode)) {
                url_cust = "$url_cust?code=$loginCode"

                paramCustomer.put("code", loginCode)

            }
        }
        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES).build()

        var method = "POST"
        val requestBody: RequestBody
        val requestBuilder = Request.Builder()
        requestBuilder.addHeader("Api-Key", api_key)
        requestBuilder.addHeader("App-Id", app_id)
        requestBuilder.addHeader("Version-No", "1")
        requestBuilder.addHeader("Platform", "ANDROID")
        requestBuilder.addHeader("Code-Version", "116")
        requestBuilder.addHeader("Content-Type", "application/json")

        // Any type other than "UPDATE", including empty, keeps POST and sends no password.
        if (!TextUtils.isEmpty(type)) {
            if(type=="UPDATE"){
                method="PUT"
                val password = customer.password
                val bytes: ByteArray = password.toByteArray()
                val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)

                // Base64.DEFAULT breaks lines and ends with a newline, and removing them gives one
                // line. Example: "abc" encodes to "YWJj\n", which becomes "YWJj".
                var base64EncodedPassword = base64.replace("\n", "")
                // The encoded password is sent twice; parseCustomer reads back the first half.
                paramCustomer.put("password", base64EncodedPassword + base64EncodedPassword)

            }

        }



        // The body carries the same JSON media type as the Content-Type header added above.
        requestBody = RequestBody.create(JSON_CONTENT, paramCustomer.toString())
        requestBuilder.url(url_cust).method(method, requestBody)
        return Observable.create(ObservableOnSubscribe<Customer> { e ->
            var success = false
            try {
                val response = client.newCall(requestBuilder.build()).execute()
                if (response.isSuccessful) {
                    val responseString = response.body!!.string()
                    val responseJson = JSONObject(responseString)
                    // getInt throws when "error" is missing. The catch below turns that into
                    // onError, as it does for a non-JSON body.
                    if (responseJson.getInt("error") == 0) {
                        val customer = parseCustomer(responseJson)
                        if (customer != null) {
                            success = true
                            e.onNext(customer)
                        }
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
     * Public, and it mutates the customer given to the constructor rather than building a new one.
     * It returns null when "data" or its "password" is absent or null, and the Observable then
     * signals onError.
     */
    fun parseCustomer(jsonObject: JSONObject): Customer? {
        try {
            if (!jsonObject.isNull("data")) {
                val resCustomer = jsonObject.getJSONObject("data")
                if (!resCustomer.isNull("password")) {
                    val encString = resCustomer.getString("password")
                    // Takes the first half, rounding down for odd lengths. Example: "YWJjYWJj" has
                    // length 8, keeps "YWJj" and decodes it to "abc".
                    val encoded = encString.substring(0, encString.length / 2)
                    customer.password = String(Base64.decode(encoded.toByteArray(), Base64.DEFAULT))
                    return customer
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
