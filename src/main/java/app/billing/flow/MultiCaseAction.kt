/*
 * Bundles many small callbacks into one one-argument function object: the integer case picks a
 * private helper, which casts the captured payload and the invoke argument to the types it needs.
 * The cases cover descriptor building, service lookup, JWE parsing, future completion, view-model
 * state updates, product mapping, bridging suspend work to Rx emitters, and listener notification.
 * Instances can nest: case 15 builds a case-21 loader and a case-10 mapper and chains them.
 * Side-effect cases return Unit, the rest return a value, and a mismatched payload or input fails
 * with ClassCastException.
 */
package app.billing.flow

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.util.Log
import android.view.View
import androidx.lifecycle.viewModelScope
import app.actions.FragmentAction
import app.auth.AuthBottomSheetViewModel
import app.billing.data.ProductDataSource
import app.billing.data.ProductRepository
import app.billing.dto.ProductDto
import app.billing.model.ProductItem
import app.billing.model.ProductType
import app.billing.remote.ProductRequest
import app.billing.usecase.ConnectUseCase
import app.cards.AuthViewModel
import app.cards.AuthViewModelAction
import app.client.InstallerCallback
import app.client.ProductRemoteHolder
import app.client.ResultHandler
import app.concurrent.DeferredHolder
import app.datastore.ErrorWrapper
import app.datastore.FileStoreCache
import app.deeplink.DeeplinkViewModel
import app.deeplink.StateReducerLambda
import app.dispatch2.SchedulerHolder
import listeners.DisposableHolder
import app.events.ViewEvent
import app.flow.FragmentHost
import app.ipc.IpcClientImpl
import app.network.HttpResponse
import app.network.JweResponse
import app.network.error.ParseException2
import app.payment.PaymentStatusPayload
import app.prerequisite.AppVersionHolder
import app.rx.ChainedObservable
import app.rx.EmitterGuard
import app.rx.util.RxUtils
import app.serialization.DescriptorBuilder
import app.task.CompletableTask
import app.task.DeferredResolver
import app.task.FailureNotifier
import app.task.ListenerRegistry
import app.task.SuccessNotifier
import app.textinput.TextInputStateData
import app.textinput.TextInputViewModel
import app.ui.paymentscreens.ScreenState
import app.ui.paymentscreens.WebPaymentViewModel
import app.views.ResourceHost
import com.vk.push.core.deviceid.contentprovider.DeviceIdRemoteDataSource
import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import welritec.payment.fragment.PaymentViewModel
import welritec.payment.fragment.PaymentViewState
import sdk.util.UserAgentUtils
import ui.ButtonState
import ui.EventSink
import ui.SmsScreenState
import ui.StringText
import ui.payment.flow.WebPaymentViewState
import ru.rustore.sdk.billingclient.impl.domain.model.UnauthorizedProductType
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda

/**
 * One-argument function shared by many call sites: [caseId] selects the behaviour
 * and [payload] holds the value captured for it.
 */
class MultiCaseAction(val caseId: Int, val payload: Any?) : Lambda<Any?>(1), Function1<Any?, Any?> {

    // Runs the suspending block for an emitter (case 21).
    constructor(block: suspend () -> Any?) : this(21, block)

    /**
     * Stores only payload and caseId, so the task argument is dropped. Note that the argument
     * order differs from the primary constructor.
     */
    constructor(task: CompletableTask, payload: Any?, caseId: Int) : this(caseId, payload)

    /**
     * Dispatches on caseId. The cases numbered 0 to 28 each have their own branch, and every other
     * id, including negatives, falls to the else branch.
     */
    override fun invoke(input: Any?): Any? {
        when (caseId) {
            0 -> {
                buildLazyDescriptor(input)
                return Unit
            }

            1 -> {
                return describeElement(input)
            }

            2 -> {
                buildTripleDescriptor(input)
                return Unit
            }

            3 -> {
                return resolveMasterService(input)
            }

            4 -> {
                cancelCall(input)
                return Unit
            }

            5 -> {
                applyTopPadding(input)
                return Unit
            }

            6 -> {
                return parseJweResponse(input)
            }

            7 -> {
                completeFuture(input)
                return Unit
            }

            8 -> {
                dispatchCardEvent(input)
                return Unit
            }

            9 -> {
                return mapProductDto(input)
            }

            10 -> {
                return mapProductType(input)
            }

            11 -> {
                return reduceScreenState(input)
            }

            12 -> {
                applyDeeplinkMessage(input)
                return Unit
            }

            13 -> {
                runFragmentAction(input)
                return Unit
            }

            14 -> {
                return checkProvider(input)
            }

            15 -> {
                return loadProduct(input)
            }

            16 -> {
                onStoreClosed(input)
                return Unit
            }

            17 -> {
                validateText(input)
                return Unit
            }

            18 -> {
                return createParseError(input)
            }

            19 -> {
                onAuthError(input)
                return Unit
            }

            20 -> {
                return reduceExpiredSmsCode(input)
            }

            21 -> {
                return emitSuspendResult(input)
            }

            22 -> {
                disposeHolder(input)
                return Unit
            }

            23 -> {
                applyPaymentMessage(input)
                return Unit
            }

            24 -> {
                return mapRemoteProductDto(input)
            }

            25 -> {
                return connectInstaller(input)
            }

            26 -> {
                return reduceUserAgent(input)
            }

            27 -> {
                notifySuccess(input)
                return Unit
            }

            28 -> {
                notifyFailure(input)
                return Unit
            }


            else -> {
                // Every unlisted id lands here, so its input must be a DeferredResolver and its
                // payload an IllegalStateException.
                failDeferred(input)
                return Unit
            }
        }
    }

    private fun buildLazyDescriptor(input: Any?) {
        // The descriptor gets no elements; only the captured serializer is required.
        input as DescriptorBuilder
        payload as LazyDescriptorSerializer
    }

    /**
     * With index 2, names[2] = "id" and an element named "kotlin.Int", the result is "id:
     * kotlin.Int". An index out of range fails on the lookup.
     */
    private fun describeElement(input: Any?): Any? {
        val index = (input as Number).toInt()
        val cursor = payload as ArrayCursorBase
        return cursor.names[index] + ": " + cursor.element(index).name
    }

    /**
     * The three elements are added in a fixed order, so first, second and third become element
     * indices 0, 1 and 2.
     */
    private fun buildTripleDescriptor(input: Any?) {
        val builder = (input as DescriptorBuilder)
        val triple = payload as TripleElementsSerializer
        builder.element("first", triple.firstSerializer.descriptor)
        builder.element("second", triple.secondSerializer.descriptor)
        builder.element("third", triple.thirdSerializer.descriptor)
    }

    /**
     * Returns null after logging when no service in the given package handles the action.
     * Otherwise it returns a ComponentName built from that package and the resolved class.
     */
    private fun resolveMasterService(input: Any?): Any? {
        val packageName = (input as String)
        val client = (payload as IpcClientImpl)
        val intent = Intent("com.vk.push.MASTER_SERVICE")
        intent.setPackage(packageName)
        val resolveInfo = client.context.packageManager.resolveService(intent, 128)
        if (resolveInfo == null) {
            val msg = "Unable to resolve service in $packageName by action com.vk.push.MASTER_SERVICE"
            client.logger.error(msg)
            return null
        } else {
            val className = resolveInfo.serviceInfo.name
            return ComponentName(packageName, className)
        }
    }

    /**
     * The input is ignored. Any throwable from cancel is swallowed, so this callback never
     * propagates an error.
     */
    private fun cancelCall(input: Any?) {
        val call = (payload as Call)
        try {
            call.cancel()
        } catch (t: Throwable) {
            return
        }
    }

    /**
     * Only the top padding is replaced, taken from a dimension resource. Start, end and bottom
     * stay as they were, and relative padding keeps start and end tied to the layout direction.
     */
    private fun applyTopPadding(input: Any?) {
        val childView = (input as View)
        val self = (payload as ResourceHost)
        val dimenId = 2131166079
        val resources = self.resources
        val dimenValue = resources.getDimensionPixelSize(dimenId)
        childView.setPaddingRelative(childView.paddingStart, dimenValue, childView.paddingEnd, childView.paddingBottom)
    }

    /**
     * Any code other than exactly 200, including 204, throws. A 404, for example, becomes "404
     * response with error from " followed by the URL.
     */
    private fun parseJweResponse(input: Any?): Any? {
        val response = (input as HttpResponse)
        val code = response.code
        if (code != 200) {
            val msg = code.toString() + " response with error from " + response.url
            throw ParseException2(msg)
        }
        val body = response.body
        // The body must be JSON with an object "body" holding the string "jwe". Otherwise org.json
        // throws JSONException.
        val jwe = JSONObject(body).getJSONObject("body").getString("jwe")
        return JweResponse(jwe)
    }

    /**
     * A null throwable means success, and require then insists the future is already done,
     * throwing IllegalArgumentException if not.
     */
    private fun completeFuture(input: Any?) {
        val throwable = (input as Throwable?)
        val self = payload as DeferredHolder
        if (throwable == null) {
            require(self.future.isDone)
        } else if (throwable is CancellationException) {
            // Cancellation is passed on as a cancel that may interrupt. Other errors are unwrapped
            // one level to their cause when one exists.
            self.future.cancel(true)
        } else {
            self.future.setException(throwable.cause ?: throwable)
        }
    }

    /**
     * Launching in viewModelScope ties the event handling to the view model's lifetime, so it is
     * cancelled when the view model is cleared.
     */
    private fun dispatchCardEvent(input: Any?) {
        val event = (input as ViewEvent)
        val viewModel = (payload as AuthViewModel).viewModel
        viewModel.viewModelScope.launch(block = AuthViewModelAction(viewModel, event, null))
    }

    private fun mapProductDto(input: Any?): Any? {
        val dto = (input as ProductDto)
        val mapper = (payload as ProductDataSource).mapper
        return mapper.map(dto)
    }

    /**
     * Only the first product is read, so an empty list throws NoSuchElementException. A product
     * with no type maps to UNKNOWN.
     */
    private fun mapProductType(input: Any?): Any? {
        val products = (input as List<*>)
        val product = (products.first() as ProductItem)
        return when (product.type) {
            null -> UnauthorizedProductType.UNKNOWN
            ProductType.NON_CONSUMABLE -> UnauthorizedProductType.NON_CONSUMABLE
            ProductType.CONSUMABLE -> UnauthorizedProductType.CONSUMABLE
            ProductType.SUBSCRIPTION -> UnauthorizedProductType.SUBSCRIPTION
            ProductType.APPLICATION -> UnauthorizedProductType.APPLICATION
        }
    }

    /**
     * Keeps the incoming visibility but replaces the enabled flag with the view model's current
     * flags at the moment of reduction.
     */
    private fun reduceScreenState(input: Any?): Any? {
        val state = (input as ScreenState)
        val isEnabled = (payload as WebPaymentViewModel).flags.isEnabled()
        return ScreenState(state.isVisible, isEnabled)
    }

    /**
     * A null payload or a null message leaves the deeplink state untouched.
     */
    private fun applyDeeplinkMessage(input: Any?) {
        val payment = (input as PaymentStatusPayload?)
        val viewModel = payload as DeeplinkViewModel
        val userMessage = payment?.userMessage
        if (userMessage != null) {
            viewModel.reduceState(StateReducerLambda(userMessage, 0))
        }
    }

    /**
     * The action is always built but runs only while the host has a view. Otherwise the value is
     * dropped.
     */
    private fun runFragmentAction(input: Any?) {
        val value = (input as Int)
        val host = (payload as FragmentHost)
        val action = FragmentAction(host, value, 1)
        if (host.view != null) {
            action.invoke()
        }
    }

    private fun checkProvider(input: Any?): Any? {
        val info = (input as PackageInfo)
        val dataSource = (payload as DeviceIdRemoteDataSource)
        return dataSource.hasProvider(info)
    }

    /**
     * Wraps the single id in a one-element list for the request. The request runs as a case-21
     * suspend block subscribed on the scheduler's runner.
     */
    private fun loadProduct(input: Any?): Any? {
        val productId = (input as String)
        val useCase = payload as ConnectUseCase
        val repository = useCase.repository
        val productIds = listOf(productId)
        val request = ProductRequest(repository.productsApi, productIds, null, 1)
        val loader = MultiCaseAction(request)
        // The chained case-10 function turns the loaded list into the first product's type.
        return ChainedObservable(RxUtils.subscribeOn(ChainedObservable.Source(loader), SchedulerHolder.getRunner()), MultiCaseAction(10, repository), 1)
    }

    /**
     * The error is recorded in the cache state only when one is present. The file's path is
     * removed from the shared activeFiles set either way.
     */
    private fun onStoreClosed(input: Any?) {
        val throwable = (input as Throwable?)
        val fileStoreCache = (payload as FileStoreCache)
        if (throwable != null) {
            fileStoreCache.state.updateState(null, ErrorWrapper(throwable))
        }
        // The shared lock keeps concurrent removals and additions of open paths from interleaving.
        synchronized(FileStoreCache.activeFilesLock) {
            FileStoreCache.activeFiles.remove(fileStoreCache.file.absolutePath)
        }
    }

    /**
     * onTextChanged runs before the state update. The text counts as valid only at exactly 18
     * characters, so 17 or 19 characters give false.
     */
    private fun validateText(input: Any?) {
        val text = (input as String)
        val viewModel = payload as TextInputViewModel
        viewModel.onTextChanged()

        val holder = viewModel.stateHolder()
        do {
            val flowState = holder.state
            val value = flowState.value
            val isValid = text.length == 18
            val updated = TextInputStateData.copyWith(value as TextInputStateData, null, null, isValid, false, false, 25)
        } while (!flowState.compareAndSet(value, updated))
    }

    /**
     * The input is ignored. The exception is returned rather than thrown, so the caller decides
     * what to do with it, and its message names the store's path.
     */
    private fun createParseError(input: Any?): Any? {
        val path = (payload as JsonSerializableFileDataStoreImpl).a
        val msg = "Error parsing model in $path"
        return JSONException(msg)
    }

    /**
     * Logs the localized message, falling back to toString when that is null, then resets the
     * product type to UNKNOWN.
     */
    private fun onAuthError(input: Any?) {
        val error = (input as Throwable)
        Log.e("AuthBottomSheetViewModel", error.localizedMessage ?: error.toString())
        val viewModel = payload as AuthBottomSheetViewModel
        viewModel.updateProductType(UnauthorizedProductType.UNKNOWN)
    }

    /**
     * Builds a new SMS state from the old one, using a string resource as the displayed message
     * and a disabled button.
     */
    private fun reduceExpiredSmsCode(input: Any?): Any? {
        val state = (input as SmsScreenState)
        val message = (payload as EventSink).context.getString(2131821209)
        return SmsScreenState.copyWith(state, false, 0, StringText(message), null, ButtonState(false), false, 43)
    }

    /**
     * runBlocking holds the calling thread until the suspend block finishes, which is why case 15
     * subscribes this work on a scheduler runner.
     */
    private fun emitSuspendResult(input: Any?): Any? {
        val emitter = (input as EmitterGuard)
        @Suppress("UNCHECKED_CAST")
        val block = payload as suspend () -> Any?
        runCatching { runBlocking { block() } }
            .onSuccess { emitter.onSuccess(it) }
            .onFailure { emitter.onError(it) }
        return Unit
    }

    /**
     * The input is ignored, and the disposal acts only on the captured holder.
     */
    private fun disposeHolder(input: Any?) {
        payload as DisposableHolder
        payload.dispose()
    }

    /**
     * A null payload yields a null message in the new view state. The retry loop works as in
     * validateText.
     */
    private fun applyPaymentMessage(input: Any?) {
        val payment = (input as PaymentStatusPayload?)
        val flowState = (payload as PaymentViewModel).state
        do {
            val value = flowState.value
            val userMessage = payment?.userMessage
            val updated = PaymentViewState.copyWith(value as PaymentViewState, null, null, false, false, userMessage, 31)
        } while (!flowState.compareAndSet(value, updated))
    }

    private fun mapRemoteProductDto(input: Any?): Any? {
        val dto = (input as ProductDto)
        val mapper = (payload as ProductRemoteHolder).mapper
        return mapper.map(dto)
    }

    /**
     * Exceptions from the casts, from building the callbacks or from connect go to
     * emitter.onError. Later results arrive through the three ResultHandler instances, which share
     * the emitter and differ only by their case number.
     */
    private fun connectInstaller(input: Any?): Any? {
        val emitter = (input as EmitterGuard)
        val holder = payload as AppVersionHolder
        runCatching {
            val context = (holder.context as Context)
            val applicationId = (holder.applicationId as String)
            val installerCallback = InstallerCallback(context, applicationId, ResultHandler(emitter, 3), ResultHandler(emitter, 4))
            AppVersionHolder.connect(holder.context as Context, ResultHandler(emitter, 2), installerCallback)
        }.onFailure { emitter.onError(it) }
        return Unit
    }

    /**
     * Produces a copy of the web payment state carrying the captured user-agent value.
     */
    private fun reduceUserAgent(input: Any?): Any? {
        val state = (input as WebPaymentViewState)
        val userAgent = payload as UserAgentUtils
        return WebPaymentViewState.copyWith(state, userAgent, null, false, 6)
    }

    /**
     * The payload is the success value and may be null. Nothing is dispatched when no success
     * listener is registered.
     */
    private fun notifySuccess(input: Any?) {
        val listenerHandler = (input as ListenerRegistry)
        val successListener = listenerHandler.successListener
        if (successListener != null) {
            val value = payload
            val successNotifier = SuccessNotifier(successListener, value, 1)
            CompletableTask.dispatch(null, successNotifier)
        }
    }

    /**
     * Works like notifySuccess, but the payload must be a Throwable and only the error listener is
     * notified.
     */
    private fun notifyFailure(input: Any?) {
        val listener = (input as ListenerRegistry)
        val errorListener = listener.errorListener
        if (errorListener != null) {
            val throwable = payload as Throwable
            val failureNotifier = FailureNotifier(errorListener, throwable, 1)
            CompletableTask.dispatch(null, failureNotifier)
        }
    }

    /**
     * Completes the resolver exceptionally with the captured exception, ignoring any value the
     * resolver might otherwise receive.
     */
    private fun failDeferred(input: Any?) {
        val resolver = (input as DeferredResolver)
        val exception = payload as IllegalStateException
        resolver.completeExceptionally(exception)
    }
}
