package ecommerce.plobalapps.shopify.handlers.requests

import android.content.Context
import ecommerce.plobalapps.shopify.network.backEndRequest
import ecommerce.plobalapps.shopify.network.call
import io.a.d_2
import io.a.f_2
import org.json.JSONObject

/** Deletes a customer: POST params to the URL (the back end's customer-delete); emits the answer's JSON. */
class CustomerDeleteRequest(private val context: Context?, private val url: String,
                            private val params: JSONObject, private val versionCode: String) {

    fun send(): d_2<JSONObject> = d_2.a(f_2<JSONObject> { e ->
        try {
            e.a(JSONObject(call(backEndRequest(context!!, url, params, versionCode))))
        } catch (ex: Exception) {
            e.a(ex)
        }
    })
}
