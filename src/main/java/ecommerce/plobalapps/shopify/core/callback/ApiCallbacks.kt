/*
 * A two-way result callback: OrderRepository invokes exactly one of its methods for each look-up.
 */
package ecommerce.plobalapps.shopify.core.callback

/** Callbacks of the store calls. */
interface ApiCallbacks {
    interface ResponseCallback<T> {
        fun onResponse(t: T)
        fun onError(throwable: Throwable)
    }
}
