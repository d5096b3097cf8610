// Stands in for the Intercom SDK's io.intercom.android.sdk.push.IntercomPushClient (the service is not rebuilt):
// there is no Intercom server to send the push token to, so nothing is sent.
package io.intercom.android.sdk.push;

import android.app.Application;

public class IntercomPushClient {
    public void sendTokenToIntercom(Application application, String token) {
    }
}
