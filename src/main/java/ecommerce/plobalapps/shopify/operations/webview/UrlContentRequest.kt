package ecommerce.plobalapps.shopify.operations.webview

import ecommerce.plobalapps.shopify.network.call
import io.a.d_2
import io.a.f_2
import okhttp3.Request

/** The body of a web page (GET). */
class UrlContentRequest(private val url: String) {

    fun fetchContent(): d_2<String> = d_2.a(f_2<String> { e ->
        try {
            e.a(call(Request.Builder().url(url).build()))
        } catch (ex: Exception) {
            e.a(ex)
        }
    })
}
