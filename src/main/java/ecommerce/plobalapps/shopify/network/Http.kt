/*
 * Builds OkHttp requests carrying the headers each server expects and executes them synchronously,
 * returning the body as text. storeRequest and backEndRequest only construct requests, and call is
 * the one place that sends them and turns failures into exceptions. Callers run call inside
 * Observables. In both builders a JSON body switches the method from GET to POST, so an empty
 * JSONObject still posts {}. backEndRequest falls back to an empty App-Id, so that header is
 * always present. @JvmOverloads lets Java callers leave out the client, body or code version.
 */
package ecommerce.plobalapps.shopify.network

import android.content.Context
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import privaza.android.baselib.utils.AppConfig
import privaza.android.baselib.utils.PlobalFunctions
import java.io.IOException

// The shop library's HTTP calls: to the store (https://<shop_url>/admin/api/...) and to the app's
// back end (PlobalFunctions.getBaseUrl + path). A body makes the call a POST of that JSON.

private val JSON = "application/json; charset=utf-8".toMediaType()

/** Runs the request (with the store's client by default) and gives the body; an answer other than 2xx throws. */
@JvmOverloads
fun call(request: Request, client: OkHttpClient = SDKUtility.graphClient()): String = client.newCall(request).execute().use { response ->
    val body = response.body?.string() ?: ""
    // The body is read before the status check so that the thrown message carries it. Example: a
    // 404 answer with body Not Found throws IOException with message HTTP 404: Not Found, and use
    // closes the response on both paths.
    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $body")
    // The text is returned unparsed, so a body that is not valid JSON fails later in the caller's
    // parsing, not here.
    body
}

/** A call to the store, carrying the app's token as X-Shopify-Access-Token. */
fun storeRequest(context: Context, url: String, body: JSONObject? = null): Request =
    Request.Builder().url(url).header("X-Shopify-Access-Token", Utility.getInstance(context).app_token)
        .method(if (body == null) "GET" else "POST", body?.toString()?.toRequestBody(JSON)).build()

/** An address on the app's back end. */
fun backEndUrl(context: Context, path: String): String =
    PlobalFunctions.getInstanceOfPlobalFunctions(context).getBaseUrl(context) + path

/** A call to the app's back end with the headers SocialLoginRequest sends. */
@JvmOverloads
fun backEndRequest(context: Context, url: String, body: JSONObject? = null, codeVersion: String = "116"): Request =
    Request.Builder().url(url)
        .header("Api-Key", Utility.getInstance(context).app_api_key)
        .header("App-Id", AppConfig.appModel.app_id ?: "")
        .header("Version-No", "1")
        .header("Platform", "ANDROID")
        .header("Code-Version", codeVersion)
        .method(if (body == null) "GET" else "POST", body?.toString()?.toRequestBody(JSON)).build()
