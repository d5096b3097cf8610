/*
 * Fetches an access token from the back end and keeps it in AppConfig for the running process.
 * Only the token's expiry time is saved to preferences, and then the token is emitted in a Bundle.
 */
package ecommerce.plobalapps.shopify.operations.limespot

import android.content.Context
import android.os.Bundle
import ecommerce.plobalapps.shopify.network.backEndRequest
import ecommerce.plobalapps.shopify.network.backEndUrl
import ecommerce.plobalapps.shopify.network.call
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import org.json.JSONObject
import privaza.android.baselib.utils.AppConfig

/**
 * The LimeSpot config: GET <base URL>limespot-config answers {"access_token": "...", "expires_in":
 * seconds}. The token goes to AppConfig.limeSpot.accessToken, its expiry instant (ms) to the
 * preference LIMESPOTEXPIRE_DATE.
 */
class LimeSpotConfigRequest(private val context: Context) {

    fun getObservable(): Observable<Bundle> = Observable.create(ObservableOnSubscribe<Bundle> { e ->
        try {
            val json = JSONObject(call(backEndRequest(context, backEndUrl(context, "limespot-config"))))
            // getString and getLong throw on a missing key, so nothing is stored unless both
            // fields are present.
            val token = json.getString("access_token")
            // Example: expires_in 3600 gives the current time plus 3,600,000 ms.
            val expiry = System.currentTimeMillis() + json.getLong("expires_in") * 1000
            AppConfig.limeSpot.accessToken = token
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                .putLong("LIMESPOTEXPIRE_DATE", expiry).apply()
            e.onNext(Bundle().apply { putString("access_token", token) })
        } catch (ex: Exception) {
            e.onError(ex)
        }
    })
}
