package app.map.commands

import android.webkit.JavascriptInterface
import logging.Logger as Logger2

class MessageLogBridge(val logger: Logger2) {
    @JavascriptInterface
    fun postMessage(msg: String) {
        // Messages from the page are accepted but not processed
    }
}
