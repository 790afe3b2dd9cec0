/*
 * Takes JSON messages posted from the web page, parses each with the Moshi adapter, converts it to
 * an event and posts it on a bus built from the Handler, with UnknownEvent as the bus's default.
 */
package app.map.commands

import com.squareup.moshi.JsonAdapter
import android.os.Handler
import android.webkit.JavascriptInterface
import app.events.BaseEventBus
import app.marker.UnknownEvent
import java.io.IOException
import ru.brisarex.geo.mapssdk.map.webview.JsonEvent
import ru.brisarex.geo.mapssdk.map.webview.MapJsonEventConverter

class MapEventBridge(
    val converter: MapJsonEventConverter,
    val jsonAdapter: JsonAdapter<JsonEvent>,
    handler: Handler,
) : BaseEventBus(handler, UnknownEvent()) {
    @JavascriptInterface
    @Throws(IOException::class)
    fun postMessage(msg: String) {
        val jsonEvent = jsonAdapter.fromJson(msg)
        postEvent(converter.convert(jsonEvent))
    }

}
