/*
 * Fills an order page with product recommendations. render derives the numeric product id and
 * calls fetchTitles on an io thread, then appends one plain TextView per title to the container on
 * the main thread. The subscription joins the caller's CompositeDisposable, so disposing it drops
 * an answer that is still pending.
 */
package qualetec.android.app.helpers

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.plobalapps.shopify.network.call
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import org.json.JSONObject
import privaza.android.baselib.utils.AppLog
import privaza.android.baselib.utils.PlobalFunctions

/**
 * The product recommendations section of an order page. render() asks the store for
 * https://SHOP_URL/recommendations/products.json?product_id=ID (answer {"products":[{"title":...}]})
 * and adds one row with the title of each product to the container.
 */
class OrderDetailsSection(
    private val context: Context,
    private val pageName: String,
    plobalFunctions: PlobalFunctions?,
    private val container: LinearLayout,
    inflater: LayoutInflater,
    private val productId: String,
    private val disposables: CompositeDisposable
) {

    fun render() {
        val id = productId.substringAfterLast('/')
        val url = "https://" + Utility.getInstance(context).shop_url + "/recommendations/products.json?product_id=" + id
        // Any failure goes to the error callback, including an answer without a products array or
        // a product without a title. It is logged with the page name and leaves the container
        // untouched.
        val disposable = Observable.fromCallable { fetchTitles(url) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ titles ->
                for (title in titles) {
                    // Rows are appended without clearing the container, so each render call adds
                    // its titles after any that are already there.
                    val row = TextView(context)
                    row.text = title
                    container.addView(row)
                }
            }, { e -> AppLog.log("OrderDetailsSection", "$pageName: no recommendations: $e") })
        disposables.add(disposable)
    }

    private fun fetchTitles(url: String): List<String> {
        val products = JSONObject(call(Request.Builder().url(url).build())).getJSONArray("products")
        return (0 until products.length()).map { products.getJSONObject(it).getString("title") }
    }
}
