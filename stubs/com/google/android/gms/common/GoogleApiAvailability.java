// Stands in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (the service is not rebuilt):
// the stand-ins for the services the app uses (Firebase) are always present, so it answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The context is ignored, unlike Play services, which checks what is installed on the device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
