// Stands in for the Facebook SDK's com.facebook.applinks.AppLinkData (the service is not rebuilt):
// there is never a deferred app link here, so the handler gets null.
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /**
     * Calls the handler at once on the caller's thread, unlike the SDK, which fetches in the
     * background.
     */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }
}
