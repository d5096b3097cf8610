/*
 * Turns one blocking GET of the url into an Observable: each subscription runs call on the
 * subscribing thread and emits the body once, or passes any exception to onError.
 */
package ecommerce.plobalapps.shopify.operations.webview

import ecommerce.plobalapps.shopify.network.call
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okhttp3.Request

/** The body of a web page (GET). */
class UrlContentRequest(private val url: String) {

    fun fetchContent(): Observable<String> = Observable.create(ObservableOnSubscribe<String> { e ->
        try {
            e.onNext(call(Request.Builder().url(url).build()))
        } catch (ex: Exception) {
            e.onError(ex)
        }
    })
}
