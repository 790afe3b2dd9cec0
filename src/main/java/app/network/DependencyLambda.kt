/*
 * Bundles many unrelated deferred actions into one callable. The kind fixed at construction
 * selects which branch invoke runs on the two stored values, casting them to the types that branch
 * needs. Some branches compute a value, such as a log message, a resolved view model, a file path,
 * a logger or a data source. Others perform a side effect and return Unit. Wrong value types fail
 * only when invoke runs.
 */
package app.network

import android.content.Context
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import com.obvator.welritec.paylibnative.ui.screens.paymenterror.PaymentErrorViewModel
import com.vk.push.common.Logger
import com.vk.push.core.deviceid.contentprovider.DeviceIdRemoteDataSource
import com.vk.push.core.deviceid.contentprovider.DeviceIdUriMatcher
import com.vk.push.core.filedatastore.FileDataSource
import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl
import com.vk.push.core.ipc.BaseIPCClient
import kotlin.jvm.internal.Ref

// Each kind is a separate small task working on the two captured values.
@Suppress("UNCHECKED_CAST")
class DependencyLambda(val first: Any, val kind: Int, val second: Any) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> {
            (first as List<Int>).map { resId ->
                val context = (second as PushService).context
                // Each resource is read fully as UTF-8 and its stream closed. Empty texts are then
                // dropped, so ids [a, b] with b empty yield one string.
                context.resources.openRawResource(resId).use {
                    it.reader(Charsets.UTF_8).readText()
                }
            }.filter {
                it.isNotEmpty()
            }
        }
        // The connection is read from the ref holder at call time, so whatever element holds then
        // is unbound.
        1 -> (first as Context).unbindService((second as Ref.ObjectRef<*>).element as ServiceConnection)
        2 -> "finishWelritec " + (first as String) + " via " + (second as WelritecDelegateHolder).delegate::class.simpleName
        // Only productId comes from the purchase info; orderId, quantity and developerPayload
        // always print as the literal text null.
        3 -> "purchaseProduct: productId(\"" + ((first as PurchaseInfo).productId) + "\"), " +
            "orderId(\"null\"), " +
            "quantity(\"null\") " +
            "developerPayload(\"null\"), " +
            "via " + (second as WelritecDelegateHolder).delegate::class.simpleName
        4 -> "startErrorActionScenario " + first + ", screenStartParams " + second
        5 -> (first as Logger).createLogger(second as LoggerOwner)
        6 -> (first as Container).resolve(second as ScreenBindings, BindingsViewModel::class.java)
        7 -> (first as Container).resolve(second as AuthViewModel, AuthState::class.java)
        8 -> (first as Container).resolve(second as PaymentStatusHolder, WebPaymentViewModel::class.java)
        9 -> {
            (first as RegistryHolder).tracker.unregister(second as Listener<Any, Any>)
            Unit
        }
        10 -> (first as Container).resolve(second as DeeplinkScreen, DeeplinkViewModel::class.java)
        11 -> (first as Container).resolve(second as FragmentHost, FragmentHostViewModel::class.java)
        12 -> ((first as DeviceIdRemoteDataSource).a).contentResolver.query(second as Uri, arrayOf(DeviceIdUriMatcher.getVirtualColumnName()), null, null, null, null)
        13 -> (first as Container).resolve(second as InvoiceScreen, InvoiceViewModel::class.java)
        14 -> (first as Container).resolve(second as ManualUpdateScreen, ManualUpdateViewModel::class.java)
        15 -> (first as Container).resolve(second as TextInputViewModel, TextInputState::class.java)
        16 -> {
            val store = second as JsonSerializableFileDataStoreImpl
            // The file name is the store's a value plus .json, and the file source is tied to the
            // application context.
            FileDataSource((first as Context).applicationContext, store.a + ".json", store.scope)
        }
        17 -> {
            val fragment = first as AuthFragment
            val webView = fragment.authWebView
            // The task is posted to the web view's queue, so it runs later on that view's thread,
            // not inside invoke.
            webView.post(TaskRunnable(fragment, webView, second as Bundle, 3))
            Unit
        }
        18 -> (first as Container).resolve(second as Presenter, EventSink::class.java)
        // Only builds a path; for example, name settings gives datastore/settings.preferences_pb
        // under filesDir. No file is created.
        19 -> (first as Context).applicationContext.filesDir.resolve("datastore/" + (second as DataStoreName).name + ".preferences_pb")
        20 -> (first as Logger).createLogger((second as BaseIPCClient).logTag)
        21 -> {
            val disposable = first as DisposableHolder
            // The observer is attached only while the holder is not yet disposed; after disposal
            // this branch does nothing.
            if (!disposable.disposed.get()) (second as Observer<Any>).attach(disposable)
            Unit
        }
        22 -> {
            (first as ChainedObservable<out Any>).source.subscribe(second as Observer<Any>)
            Unit
        }
        23 -> (first as Container).resolve(second as PaymentFragment, PaymentViewModel::class.java)
        24 -> (first as Container).resolve(second as PaymentErrorViewModel, PaymentErrorRouter::class.java)
        25 -> ProductDto("sdkInfo", (second as ProductModel).info)
        26 -> (first as Container).resolve(second as ProductScreen, ProductViewModel::class.java)

        27 -> (first as Container).resolve(second as PendingPermissionScreen, PendingPermission::class.java)
        28 -> {
            "getApplicationPurchaseInfo(${first as String}, ${StringHelpers.nameOf(2)}, waitSec=${second as Int})"
        }
        else -> StringBuilder().apply {
            // Every unlisted kind builds an HTTP failure line of the form "<-- [traceId] url
            // METHOD FAILED: exception". A missing trace prints null as the id.
            val request = first as HttpRequest
            append("<-- [")
            append(request.trace?.traceId)
            append("] ")
            append(
                request.url.formatUrl()
            )
            append(' ')
            append(request.method)
            append(" FAILED: ")
            append(second as Exception)
        }.toString()
    }
}
