/*
 * Checks host names by handing each one to the default verifier that HttpsURLConnection had when
 * this class was loaded.
 */
package com.e1c.mobile;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PlatformHostnameVerifier implements HostnameVerifier {
	/**
	 * Read once in the static initializer; a default set later through HttpsURLConnection is not
	 * picked up here.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Defers to the platform default verifier, which is captured once when the class loads.
	 */
	@Override public boolean verify(String hostname, SSLSession session) {
		return PLATFORM_VERIFIER.verify(hostname, session);
	}
}
