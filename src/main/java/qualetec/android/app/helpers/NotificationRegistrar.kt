/*
 * Starts a background DeviceRegistrationTask for the stored push token only when the session flag
 * says the device is not yet registered and both token and app key are non-empty; otherwise it
 * does nothing.
 */
package qualetec.android.app.helpers

import android.content.Context
import android.text.TextUtils
import privaza.android.baselib.utils.PlobalFunctions
import qualetec.android.app.services.DeviceRegistrationTask

/** Registers the stored push token with the back end once (until the session marks it registered). */
object NotificationRegistrar {

    fun register(context: Context) {
        val functions = PlobalFunctions.getInstance(context)
        val token = functions.getPushToken()
        val appKey = functions.getAppKey()
        if (!functions.isDeviceRegistered() && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(appKey)) {
            DeviceRegistrationTask(context, token, appKey).execute()
        }
    }
}
