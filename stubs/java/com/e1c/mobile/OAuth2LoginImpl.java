package com.e1c.mobile;

import android.content.Intent;

/**
 * Stand-in for the OAuth 2 sign-in module, which is not part of this repository (a sign-in
 * service, not rebuilt). App.onActivityResult hands it the result of the sign-in screen, request
 * code 5000, by reflection; nothing in this repository starts that screen, and the stand-in keeps
 * no result.
 */
public final class OAuth2LoginImpl {
    public static void onLoginResult(int resultCode, Intent data) {
    }
}
