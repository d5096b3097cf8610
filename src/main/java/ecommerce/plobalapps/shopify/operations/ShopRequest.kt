package ecommerce.plobalapps.shopify.operations

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.network.backEndRequest
import ecommerce.plobalapps.shopify.network.backEndUrl
import ecommerce.plobalapps.shopify.network.call
import io.a.d_2
import io.a.f_2

/** The shop settings: GET <base URL>shop-settings; the body is kept under "SHOP_RESPONSE". */
class ShopRequest(private val context: Context) {

    fun loadShopSettings(): d_2<Bundle> = d_2.a(f_2<Bundle> { e ->
        try {
            val body = call(backEndRequest(context, backEndUrl(context, "shop-settings")))
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                .putString("SHOP_RESPONSE", body).apply()
            e.a(Bundle().apply { putString("RESPONSE", body) })
        } catch (ex: Exception) {
            e.a(ex)
        }
    })
}
