/*
 * Exposes three methods to the page's JavaScript, each forwarding its argument to a handler given
 * at construction, so web page events reach the native handlers.
 */
package app.sdk.compat

import android.webkit.JavascriptInterface
import app.network.DependencyLambda

/**
 * JavaScript-интерфейс между WebView и нативным кодом AuthFragment.
 * Мост между веб-страницей и Android.
 */
internal class JsBridge(
    private val payTokenHandler: AuthEventHandler,
    private val openPageHandler: AuthEventHandler,
    private val errorHandler: DependencyLambda
) {

    @JavascriptInterface
    fun setPayToken(payTokenResponse: String) {
        payTokenHandler.invoke(payTokenResponse)
    }

    @JavascriptInterface
    fun openPage(url: String) {
        openPageHandler.invoke(url)
    }

    /**
     * Takes no argument, because the page only signals that an error happened.
     */
    @JavascriptInterface
    fun handleError() {
        errorHandler.invoke()
    }
}
