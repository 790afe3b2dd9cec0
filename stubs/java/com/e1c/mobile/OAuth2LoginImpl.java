// Stand-in for the OAuth2 sign-in module, which is not part of this repository (a sign-in service, so a
// plain stand-in): App hands it the result of the sign-in screen (request 5000), and without the module
// there is no sign-in in progress to finish.
package com.e1c.mobile;

import android.content.Intent;

public final class OAuth2LoginImpl {
    private OAuth2LoginImpl() {
    }

    /** The sign-in screen's result; no sign-in was started, so nothing is waiting for it. */
    public static void onLoginResult(int resultCode, Intent data) {
    }
}
