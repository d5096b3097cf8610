/*
 * A single shared object that getInstance and getApi both return; OrderRepository puts its
 * apiVersion into the order URL path.
 */
package ecommerce.plobalapps.shopify.core.config

/** The store's admin API settings used by the order look-up. */
object ShopifyConfig {
    val apiVersion = "2022-04"

    @JvmStatic
    fun getInstance(): ShopifyConfig = this

    @JvmStatic
    fun getApi(): ShopifyConfig = this
}
