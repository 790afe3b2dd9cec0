/*
 * WebViewClient subclass that keeps every inherited callback unchanged.
 */
package app.sdk.compat;

import android.webkit.WebViewClient;

public final class PlainWebViewClient extends WebViewClient {
}
