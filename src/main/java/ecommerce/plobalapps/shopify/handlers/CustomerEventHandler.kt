/*
 * Reacts to one event code given at construction. Only code 23 has an effect; for any other code,
 * start does nothing.
 */
package ecommerce.plobalapps.shopify.handlers

import android.content.Context
import android.os.Message
import android.os.Messenger
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility

/** Customer events. 23, the customer deleted: logged out locally, then the messenger is told (a Message of `what`). */
class CustomerEventHandler(private val what: Int, private val messenger: Messenger?,
                           private val context: Context?, private val sourceScreen: String) {

    fun start() {
        if (what == 23) {
            // The stored login is cleared first and the in-memory customer second, so the listener
            // told afterwards already sees the user logged out.
            Utility.getInstance(context).logoutLocally()
            SDKUtility.getInstance(context).clearCustomer()
            // A null messenger skips the notice, but the logout above has still happened.
            messenger?.send(Message.obtain(null, what))
        }
    }
}
