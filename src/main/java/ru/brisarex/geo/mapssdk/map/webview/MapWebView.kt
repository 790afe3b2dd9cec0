/*
 * Hosts a JavaScript map page inside a WebView and connects it to native code. initialize loads
 * the page, registers the JS interfaces and reads the MapController.js asset asynchronously.
 * Events from the page then drive setup: AllResourcesLoadedEvent creates the map and injects the
 * controller, and LoadEvent reports readiness and opens the command queue. Callers send
 * ScriptCommands through runJsCommand; they are merged by MapCommandsReducer and evaluated one at
 * a time. MapsWebViewClient proxies the page's requests through OkHttp or the scheme handler, and
 * treats any load error as readiness.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.net.http.SslError
import android.os.Message
import android.util.AttributeSet
import android.util.Base64
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import assets.AssetReader
import async.AsyncRunner
import commands.JsExecutionMode
import commands.MapCommandsReducer
import deps.DepsContainer
import deps.DepsProvider
import app.map.config.MapConfigHolder
import app.map.config.UrlResolver
import errors.ErrorDispatcher
import app.map.commands.MapEventBridge
import headers.HeadersProvider
import logging.Logger
import network.ProxiedWebResourceResponse
import network.RequestRunner
import okhttp3.OkHttpClient
import okhttp3.Request
import app.marker.AllResourcesLoadedEvent
import app.marker.LoadEvent
import ru.brisarex.geo.mapssdk.map.event.MapViewEvent
import app.map.commands.MapCommand
import app.map.commands.MessageLogBridge
import app.map.commands.ScriptCommand
import ru.brisarex.geo.mapssdk.map.webview.js.WebViewEventBus
import java.util.LinkedList
import java.util.Queue

open class MapWebView : WebView {

    private val urlResolver: UrlResolver

    constructor(
        context: Context,
        urlResolver: UrlResolver
    ) : super(context) {
        this.urlResolver = urlResolver
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        urlResolver: UrlResolver
    ) : super(context, attrs) {
        this.urlResolver = urlResolver
    }

    /**
     * Each lazy dependency here calls depsContainer()!!, so it throws a NullPointerException if
     * first used before this view has a parent that implements DepsProvider. Once created, the
     * instance is cached even if the parent later changes.
     */
    private val asyncRunner: AsyncRunner by lazy {
        depsContainer()!!.asyncRunner.value
    }

    private val assetReader: AssetReader by lazy {
        val container = depsContainer()!!
        AssetReader(
            context = context,
            errorDispatcher = container.errorDispatcher()
        )
    }

    private val errorDispatcher: ErrorDispatcher by lazy {
        depsContainer()!!.errorDispatcher()
    }

    private val webViewEventBus: MapEventBridge by lazy {
        depsContainer()!!.webViewEventBus.value
    }

    private val logger: Logger by lazy {
        depsContainer()!!.logger(context)
    }

    private val jsLogger: MessageLogBridge by lazy {
        MessageLogBridge(logger)
    }

    private val headersProvider: HeadersProvider by lazy {
        HeadersProvider()
    }

    /**
     * Builds its own OkHttpClient; only the headers provider and the error dispatcher come from
     * the container.
     */
    private val requestRunner: RequestRunner by lazy {
        val container = depsContainer()!!
        RequestRunner(
            client = OkHttpClient.Builder().build(),
            headersProvider = container.headersProvider.value,
            dispatcher = container.errorDispatcher()
        )
    }

    private val mapCommandsReducer: MapCommandsReducer by lazy {
        MapCommandsReducer()
    }

    /**
     * depsContainer()!! is evaluated only so access fails when there is no provider parent; the
     * SchemeHandler itself is built without arguments.
     */
    val schemeHandler: SchemeHandler by lazy {
        depsContainer()!!
        SchemeHandler()
    }

    /**
     * Text of MapController.js. It is empty until the asset loads and is cleared again after it
     * has been evaluated, so empty means either not yet loaded or already injected.
     */
    private var controller: String = ""
    private var onMapReady: (() -> Unit)? = null

    private var isDestroyed: Boolean = false
    private var isMapCreated: Boolean = false
    private var isLoaded: Boolean = false

    /**
     * Returns null when there is no parent or the parent does not implement DepsProvider.
     */
    private fun depsContainer(): DepsContainer? {
        return ((parent as? DepsProvider)?.getDepsContainer())
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun initialize(onMapReady: () -> Unit) {
        // Subscribing before loadUrl lets events that the page posts during loading reach
        // onMapEvent.
        webViewEventBus.subscribe(::onMapEvent)
        settings.javaScriptEnabled = true
        prepareDarkModeSettings()
        // The cast requires the container's bridge to be a WebViewEventBus, otherwise it throws
        // ClassCastException; the name is the global the page's scripts call.
        this.addJavascriptInterface(webViewEventBus as WebViewEventBus, "MapsMessageHandler")
        loadUrl(
            "https://tiles.maps.example/mobile.html",
            mapOf(
                "X-Maps-Platform" to "android"
            )
        )
        webViewClient = MapsWebViewClient()
        addJavascriptInterface(jsLogger, "LoggerHandler")
        this.onMapReady = onMapReady

        // On success the script is stored, and it is injected right away only if createMap has
        // already finished. Otherwise the createMap callback or the direct call in onMapEvent
        // injects it.
        asyncRunner.execute(
            executable = {
                assetReader.getRawJs("MapController.js")
            },
            success = {
                if (isDestroyed) return@execute
                controller = it
                if (isMapCreated) {
                    initializeController()
                }
            },
            fail = {
                errorDispatcher.dispatchError(it)
                logger.logError("MapWebView: $it")
            }
        )
    }

    open fun onDestroy() {
        // Set first so that pending evaluateJavascript and asset-load success callbacks return
        // early instead of acting on a torn-down view.
        isDestroyed = true
        removeJavascriptInterface("MapsMessageHandler")
        webViewEventBus.unsubscribe(::onMapEvent)
        asyncRunner.cancel()
    }

    /**
     * The reducer returns the queue to use after each add, so the field is reassigned rather than
     * mutated in place.
     */
    private var queue: Queue<ScriptCommand> = LinkedList()
    /**
     * True from the moment one command is evaluated until a callback finds the queue empty; it
     * stops a second chain from starting.
     */
    private var queueRunning: Boolean = false

    fun runJsCommand(
        vararg command: ScriptCommand
    ) {
        command.forEach { newCommand ->
            queue = mapCommandsReducer.add(queue, newCommand)
        }
        // A running chain picks up the new commands from its callback. Before load, runQueue
        // returns at once and the commands wait for LoadEvent.
        if (!queueRunning) {
            runQueue()
        }
    }

    private fun runQueue() {
        // Returning before queueRunning is set keeps it false, so commands added before load
        // simply accumulate.
        if (!isLoaded) return
        val command = queue.poll() ?: return
        queueRunning = true
        logger.logMessage("runQueue, command: ${command.javaClass.name}")
        // The next command starts only from the previous command's callback, so scripts run
        // strictly one at a time and in queue order. For example, three queued commands give three
        // evaluateJavascript calls, each started from the prior callback, and queueRunning becomes
        // false after the third.
        val callback = ValueCallback<String> {
            if (isDestroyed) return@ValueCallback
            command.function?.invoke(it)
            if (queue.isNotEmpty()) {
                runQueue()
            } else {
                queueRunning = false
            }
        }
        this.evaluateJavascript(
            command.script,
            callback
        )
    }

    private fun initializeController() {
        if (controller.isNotEmpty()) {
            val script = controller
            val mode = JsExecutionMode(1)
            // Evaluated directly rather than queued, because the queue does not run until isLoaded
            // is true.
            runJsSingleCommand(
                MapCommand(script, mode, null),
                onSuccess = {
                    if (!isDestroyed) {
                        logger.logMessage("InitializeController: $controller")
                        // Clearing the text makes later calls see an empty value and do nothing.
                        controller = ""
                    }
                }
            )
        }
    }

    /**
     * Evaluates one script outside the queue and the isLoaded gate. onSuccess runs before the
     * command's own function, and neither runs after destroy.
     */
    private fun runJsSingleCommand(
        command: ScriptCommand,
        onSuccess: () -> Unit
    ) {
        this.evaluateJavascript(
            command.script
        ) {
            if (isDestroyed) return@evaluateJavascript
            onSuccess()
            command.function?.invoke(it)
        }
    }

    private fun onMapEvent(event: MapViewEvent) {
        when (event) {
            is AllResourcesLoadedEvent -> {
                // Keeps a repeated event from creating a second map.
                if (!isLoaded) {
                    val config = MapConfigHolder.config
                    val mapOptions = config.mapOptions
                    val center = mapOptions.center
                    // The map center is passed to the script as [longitude, latitude]
                    val options = "{accessToken: '${config.accessToken}'," +
                        "baseApiUrl: 'https://maps.example'," +
                        "center: [${center.longitude}, ${center.latitude}]," +
                        "style: '${mapOptions.style.url}'," +
                        "zoom: ${mapOptions.zoom}}"
                    // With longitude 37.6, latitude 55.7 and zoom 10, options ends with "center:
                    // [37.6, 55.7],style: '…',zoom: 10}" inside the createMap call.
                    val script = "var map = createMap($options);"
                    val mode = JsExecutionMode(1)
                    // Captured before evaluation. If the controller was already loaded, the direct
                    // call below injects it, so the callback must not inject again. If not, the
                    // callback tries again in case the asset arrived while createMap was running.
                    val controllerLoaded = controller.isNotEmpty()
                    runJsSingleCommand(
                        MapCommand(script, mode, null),
                        onSuccess = {
                            if (!isDestroyed) {
                                isMapCreated = true
                                if (!controllerLoaded) initializeController()
                            }
                        }
                    )
                    // This runs before the createMap callback sets isMapCreated, so it only has an
                    // effect if the controller script is already loaded; otherwise the createMap
                    // callback or the asset-load success path calls it once isMapCreated is true.
                    initializeController()
                }
            }

            is LoadEvent -> {
                // Invoked once and then cleared; unsubscribing also stops further page events from
                // reaching this view.
                onMapReady?.invoke()
                onMapReady = null
                webViewEventBus.unsubscribe(::onMapEvent)
                // Must be set before runQueue, which returns immediately while isLoaded is false.
                isLoaded = true
                runQueue()
                logger.logMessage("MapWebView.initialize() load event, map is ready to use")
            }

            else -> {}
        }
    }

    /**
     * Treats a load failure as readiness so a caller waiting on onMapReady is still released;
     * after LoadEvent or an earlier error it does nothing. It does not start the queue, so
     * commands already queued run on the next runJsCommand call.
     */
    private fun mapReadyWithError() {
        if (!isLoaded) {
            isLoaded = true
            onMapReady?.invoke()
            onMapReady = null
        }
    }

    private fun prepareDarkModeSettings() {
        // Masks the night bits of uiMode; only night-yes changes settings, so night-no or
        // undefined leave the page's defaults.
        if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING))
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true)
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                // Where the strategy is supported, darkening is limited to the page's own dark
                // theme instead of automatic inversion.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY))
                    WebSettingsCompat.setForceDarkBehavior(
                        settings,
                        WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY
                    )
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
                this.setBackgroundColor(Color.BLACK)
            }
        }
    }

    inner class MapsWebViewClient : WebViewClient() {

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // Returning null lets WebView load the request itself.
            if (isDestroyed) return null
            return request?.let { request ->
                val url = request.url.toString()
                // Base64 HTML data URLs are left to WebView rather than proxied.
                if (url.contains("data:text/html;base64")) return null
                // The substring may appear anywhere in the URL, not only in the scheme, and any
                // such match is served by the scheme handler.
                if (url.contains("mapssdk")) {
                    return schemeHandler.createResponse(request.url)
                }

                // Other requests go through OkHttp with the SDK platform header added
                val okRequest = Request.Builder().run {
                    url(request.url.toString())
                    // Original headers are copied first, and the platform header is then appended
                    // with addHeader, so an existing header of the same name stays alongside it.
                    request.requestHeaders.forEach {
                        addHeader(it.key, it.value)
                    }
                    mapOf(
                        "X-Maps-Platform" to "android"
                    ).forEach {
                        addHeader(it.key, it.value)
                    }
                    build()
                }

                ProxiedWebResourceResponse(
                    requestRunner,
                    okRequest
                )
            }
        }

        private fun loadErrorPage(view: WebView) {
            // A blank full-size table with one vertically centered bordered cell replaces the
            // failed page.
            val errorText = "<html><body><div style=\"display: table; width: 100%; height: 100%\"><div style=\"display: table-cell; vertical-align: middle; height: 100px; border: 1px solid white\"></div></div></body></html>"
            // The HTML is passed base64-encoded without padding, with the encoding declared as
            // base64.
            view.loadData(Base64.encodeToString(errorText.toByteArray(), Base64.NO_PADDING), "text/html", "base64")
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            if (isDestroyed) return
            // The error page is shown before readiness is signaled and the error is dispatched.
            view?.let { loadErrorPage(it) }
            mapReadyWithError()
            errorDispatcher.dispatchError("onReceivedError($errorCode, $description, $failingUrl)")
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            if (isDestroyed) return
            mapReadyWithError()
            // Dispatches the string form of the whole error response.
            errorDispatcher.dispatchError("onReceivedHttpError($errorResponse)")
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            if (isDestroyed) return
            mapReadyWithError()
            // Passes the SslError object itself rather than a message string.
            errorDispatcher.dispatchError(error)
        }

        override fun onTooManyRedirects(view: WebView, cancelMsg: Message, continueMsg: Message) {
            if (isDestroyed) return
            mapReadyWithError()
            // Uses a fixed message; the two Message arguments are not used here.
            errorDispatcher.dispatchError("Too many redirects")
        }
    }
}
