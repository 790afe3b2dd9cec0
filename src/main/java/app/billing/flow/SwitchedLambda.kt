/*
 * Packs many unrelated no-argument function bodies into one Function0: kind picks the branch, and
 * target holds the single captured value, which each branch casts to the type it needs. Branches
 * build a serialization descriptor, a database helper, loggers and notification defaults, start
 * navigation or a coroutine, read package and manifest data, post an HTTPS token request, or
 * format log messages. Apart from what target references, no state is kept between calls. A target
 * of the wrong type for its kind makes the cast throw, and every kind outside 0 to 28 falls to the
 * last branch, which expects a PaymentEvent.
 */
package app.billing.flow

import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteOpenHelper
import android.os.BaseBundle
import android.os.Build
import app.command.CommandResult
import app.country.CountryHolder
import app.database.DatabaseConfig
import app.database.DatabaseErrorHandler
import app.database.DatabaseHelper
import app.invoice.InvoiceRepository
import app.invoice2.InvoiceVO
import app.ipc.PushLoggerHolder
import app.location.CompassPresenter
import app.location.MyLocationController
import app.map.MapDepsContainer
import app.notification.NotificationDefaults
import app.payment.DeeplinkDetails
import app.payment.PaymentCompleteInfo
import app.payment.PaymentEvent
import app.payment.PaymentStatusPayload
import app.payment.ResultInfo
import app.prerequisite.AppMetaDataHolder
import app.prerequisite.AppVersionHolder
import app.prerequisite.PackageFlags
import app.search.CharsetHolder
import app.smartpay.HostnameVerifierImpl
import app.smartpay.SmartPayTokenRequest
import app.ui.ViewHolderArray
import app.ui.paymentscreens.PaymentStatusHolder
import app.ui.paymentscreens.WebPaymentViewModel
import app.util.ArrayProvider
import app.wifi.tagged.PaymentCoroutineBlock
import app.wifi.tagged.PaymentCoroutineState
import com.vk.push.common.DefaultLogger
import com.vk.push.common.logger.LoggerProvider
import com.vk.push.common.messaging.RemoteMessage
import com.vk.push.core.data.source.ManifestDataSource
import java.io.File
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.launch
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlin.jvm.internal.Lambda
import net.jalvovia.HttpResponse
import net.jalvovia.ResponseResult
import ru.pelraro.maps.sdk.views.MapView
import ru.rustore.sdk.pushclient.internal.arbiter.ArbiterBroadcastReceiver

/**
 * Several no-argument lambdas in one class; [kind] selects the body and [target] is the captured value.
 */
@OptIn(InternalSerializationApi::class)
class SwitchedLambda(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Returns the branch's value as Any?, and branches that only act return Unit.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val serialKind: SerialKind = StructureKind.OBJECT
                val typeParameters: Array<SerialDescriptor> = emptyArray()
                // LazyDescriptorSerializer creates kind 0 with itself as target, so the serializer
                // that owns the lazy descriptor is what arrives here.
                val unitSerializer = target as LazyDescriptorSerializer
                // UnitSerializerBlock kind 0 receives the serializer as its captured value and
                // runs as the descriptor's builder block, with no type parameters passed.
                val block = UnitSerializerBlock(0, unitSerializer)
                val serialDescriptor: SerialDescriptor =
                    buildSerialDescriptor("kotlin.Unit", serialKind, *typeParameters, builder = block)
                return serialDescriptor
            }
            // Forces the captured Lazy and casts its value to List, so a non-list value throws.
            1 -> return (target as Lazy<*>).value as List<*>
            // Named databases go to the no-backup files dir on API 23+ when requested.
            2 -> {
                val sdk = Build.VERSION.SDK_INT
                val config = target as DatabaseConfig
                // All three conditions must hold, so an API 22 device, a null name or
                // useNoBackupDirectory false all take the else branch and pass config.name
                // unchanged.
                val helper: SQLiteOpenHelper = if (sdk >= 23 && config.name != null && config.useNoBackupDirectory) {
                    val config1 = config.context.getNoBackupFilesDir()
                    // File joins the no-backup directory and the name, and the absolute path is
                    // then used as the database name.
                    val absolutePath = File(config1, config.name).getAbsolutePath()
                    DatabaseHelper(
                        config.context,
                        absolutePath,
                        DatabaseErrorHandler(3),
                        config.migrationSet,
                        config.allowDataLoss,
                    )
                } else {
                    DatabaseHelper(
                        config.context,
                        config.name,
                        DatabaseErrorHandler(3),
                        config.migrationSet,
                        config.allowDataLoss,
                    )
                }
                // Runs after either constructor, so the write-ahead logging setting follows the
                // config on both paths.
                helper.setWriteAheadLoggingEnabled(config.enableWriteAheadLogging)
                return helper
            }
            3 -> {
                // The location controller's lazy is forced only for the effect of creating it, and
                // its value is dropped.
                val mapView = target as MapView
                (mapView.depsContainer.locationController as Lazy<*>).value as MyLocationController
                val compassPresenter = (mapView.depsContainer.compassPresenter as Lazy<*>).value as CompassPresenter
                val delegateHolder = mapView.c
                // Wraps c in a new MapDepsContainer, hands it to d only when d is non-null, and
                // then stores it in e.
                val delegateState = MapDepsContainer(delegateHolder)
                val callback = mapView.d
                if (callback != null) callback.invoke(delegateState)
                mapView.e = delegateState
                return Unit
            }
            4 -> {
                val receiver = target as ArbiterBroadcastReceiver
                // Uses the registered factory when the holder has one, otherwise a DefaultLogger
                // with a fixed tag, and in both cases the receiver itself is passed to
                // createLogger.
                val loggerFactoryProvider = PushLoggerHolder.loggerFactoryProvider
                val loggerFactory =
                    if (loggerFactoryProvider != null) loggerFactoryProvider.loggerFactory
                    else DefaultLogger("VkpnsClientSdk")
                return loggerFactory.createLogger(receiver)
            }
            5 -> {
                val responseResult = target as ResponseResult
                // A null body yields null instead of throwing.
                return responseResult.response.body()?.string()
            }
            6 -> return (target as CountryHolder).deviceInfo.countryId
            7 -> {
                val state = target as PaymentCoroutineState
                // launch returns at once, so this branch does not wait for PaymentCoroutineBlock
                // to run.
                state.scope.launch(block = PaymentCoroutineBlock(state, null, 0))
                return Unit
            }
            // Kinds 8, 10, 12 to 17, 24 to 26, 28 and the else branch only build message strings,
            // mostly from target's toString().
            8 -> return "notifyPaymentComplete() " + (target as PaymentCompleteInfo)
            // A null target defaults to CLOSED_BY_USER, and any other value is returned as is.
            9 -> return (target as com.obvator.welritec.paylibnative.ui.common.d_2?)
                ?: com.obvator.welritec.paylibnative.ui.common.d_2.CLOSED_BY_USER
            10 -> return "loadInvoiceDetails onSuccess resultInfo = " + (target as ResultInfo)
            // Read the app's own version name; null if the lookup fails.
            11 -> {
                val appVersionHolder = target as AppVersionHolder
                // runCatching turns a failed lookup, such as NameNotFoundException, into null, and
                // versionName itself may also be null.
                return runCatching {
                    val packageManager = (appVersionHolder.context as Context).packageManager
                    val packageName = (appVersionHolder.context as Context).packageName
                    val packageInfo =
                        if (Build.VERSION.SDK_INT >= 33) {
                            packageManager.getPackageInfo(packageName, PackageFlags.packageInfoFlags())
                        } else {
                            packageManager.getPackageInfo(packageName, 0)
                        }
                    packageInfo.versionName
                }.getOrNull()
            }
            12 -> return "create: got " + CommandResult.of(target as androidx.lifecycle.W_2?)
            13 -> return "parseFinishDeeplink deeplinkDetails: " + (target as DeeplinkDetails)
            14 -> return "pushPaymentSuccessScreen " +
                (target as com.obvator.welritec.paylibnative.ui.screens.paymentsuccess.b_2)
            15 -> return "addCard (via null)"
            16 -> return "pushInvoiceDetailsScreen actionButtonStyle(" +
                (target as com.obvator.welritec.paylibnative.ui.common.view.b_2) + ")"
            17 -> return "pushPaymentErrorScreen " +
                (target as com.obvator.welritec.paylibnative.ui.screens.paymenterror.d_2)
            18 -> {
                val remoteMessage = target as RemoteMessage
                // Pairs keys with values by position, and zip stops at the shorter list: keys
                // ["a","b"] with values ["1"] give {a=1}, a missing list gives an empty map, and a
                // repeated key keeps its last value in toMap.
                val stringArrayList = remoteMessage.a.getStringArrayList("vk.data_key")
                return (stringArrayList ?: emptyList<String>())
                    .zip(remoteMessage.a.getStringArrayList("vk.data_value") ?: emptyList<String>())
                    .toMap()
            }
            // Request a SmartPay product token.
            19 -> {
                val smartPayTokenRequest = target as SmartPayTokenRequest
                val url = URL("https://pay-backapi.rustore.ru/auth/smartpay/product/token")
                val urlConnection = url.openConnection()
                val connection = urlConnection as HttpsURLConnection
                // The connection gets its own hostname verifier built from the request URL with
                // kind 0.
                connection.setHostnameVerifier(HostnameVerifierImpl(url, 0))
                connection.setRequestMethod("POST")
                connection.setRequestProperty("Device-Id", smartPayTokenRequest.deviceInfo.idProvider.id())
                connection.setRequestProperty("Content-Type", "application/json")
                // Connect and read each give up after 20000 ms, that is 20 seconds, with a
                // SocketTimeoutException.
                connection.setConnectTimeout(20000)
                connection.setReadTimeout(20000)
                // Must be set before getOutputStream so the POST body can be written.
                connection.setDoOutput(true)
                // use closes the stream once the JSON body, encoded with CharsetHolder.charset,
                // has been written.
                connection.getOutputStream().use { outputStream ->
                    outputStream.write(
                        SmartPayTokenRequest.toJson(smartPayTokenRequest).toByteArray(CharsetHolder.charset)
                    )
                    outputStream.flush()
                }
                // Reading responseCode and inputStream waits for the reply, and inputStream throws
                // an IOException on error status codes. The body is decoded with the platform
                // default charset, and disconnect runs in finally on success or failure.
                try {
                    return HttpResponse(
                        connection.url,
                        connection.responseCode,
                        InputStreamReader(connection.inputStream).use { it.readText() },
                    )
                } finally {
                    connection.disconnect()
                }
            }
            // Creates a logger tagged ImageDownloader from the provider's logger factory.
            20 -> return (target as LoggerProvider).provideLogger().createLogger("ImageDownloader")
            // Read notification icon, color, and channel id from the host app's manifest <meta-data>.
            21 -> {
                val appMetaDataHolder = target as AppMetaDataHolder
                // Without GET_META_DATA, metaData is left null.
                val applicationInfo =
                    (appMetaDataHolder.context as Context).packageManager.getApplicationInfo(
                        (appMetaDataHolder.context as Context).packageName,
                        PackageManager.GET_META_DATA,
                    )
                val bundle: BaseBundle? = applicationInfo.metaData
                // getInt returns 0 for a missing key, so icon and color are checked with
                // containsKey first and become null when absent. The channel id is null when the
                // key or the whole bundle is missing.
                return NotificationDefaults(
                    if (bundle == null || !bundle.containsKey("ru.rustore.sdk.pushclient.default_notification_icon")) null
                    else bundle.getInt("ru.rustore.sdk.pushclient.default_notification_icon"),
                    if (bundle == null || !bundle.containsKey("ru.rustore.sdk.pushclient.default_notification_color")) null
                    else bundle.getInt("ru.rustore.sdk.pushclient.default_notification_color"),
                    bundle?.getString("ru.rustore.sdk.pushclient.default_notification_channel_id"),
                )
            }
            // Allocates an array with one slot per provider, each slot null.
            22 -> return arrayOfNulls<ViewHolderArray>((target as Array<ArrayProvider>).size)
            23 -> {
                // Forces the lazy view model, then navigates it to the holder's screen.
                val paymentStatusHolder = target as PaymentStatusHolder
                ((paymentStatusHolder.webPaymentViewModel as Lazy<*>).value as WebPaymentViewModel)
                    .navigate(paymentStatusHolder.screen)
                return Unit
            }
            24 -> {
                val sb = StringBuilder("set invoiceId (")
                sb.append((target as InvoiceRepository).invoiceId).append(')')
                return sb.toString()
            }
            25 -> return "getPaymentStatusForExecutedInvoice(waitSec: " + (target as Long) + ") starting..."
            26 -> return "getInvoiceStatus() completed " + (target as PaymentStatusPayload)
            // Returns the manifest metadata bundle from the data source unchanged.
            27 -> return (target as ManifestDataSource).getMetaDataBundle()
            28 -> {
                val invoiceVO = target as InvoiceVO
                return "getInvoiceDetails completed: invoice(" + invoiceVO.invoiceId +
                    ") loyaltyInfoState(" + invoiceVO.loyaltyInfoState + ")"
            }
            else -> return "selectPaymentMethod(" + (target as PaymentEvent) + ")"
        }
    }
}
