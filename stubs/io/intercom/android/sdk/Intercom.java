// Stands in for the Intercom SDK's io.intercom.android.sdk.Intercom (the service is not rebuilt):
// the client only remembers the user last registered (getRegisteredUser()); there is no launcher to show.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    public enum Visibility { VISIBLE, GONE }

    private static final Intercom CLIENT = new Intercom();

    private Registration registeredUser;

    public static Intercom client() {
        return CLIENT;
    }

    /** An unidentified user is a registration without user id or email. */
    public void registerUnidentifiedUser() {
        // Only stored, unlike Intercom, which also registers the user with its servers.
        registeredUser = Registration.create();
    }

    public void registerIdentifiedUser(Registration registration) {
        registeredUser = registration;
    }

    public void setLauncherVisibility(Visibility visibility) {
    }

    public void setBottomPadding(int bottomPadding) {
    }

    /** The user last registered, or null if none was. */
    public Registration getRegisteredUser() {
        return registeredUser;
    }
}
