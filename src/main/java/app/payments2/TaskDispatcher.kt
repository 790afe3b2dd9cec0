/*
 * Bundles many unrelated zero-argument tasks behind one Function0. The constructor's kind picks
 * the branch in invoke, and source is cast to whatever that branch needs. Nothing is checked at
 * construction, so a source of the wrong type only fails with ClassCastException when invoke runs.
 * Some kinds only build message text from source, while others return a looked-up value or perform
 * a side effect and return Unit. The secondary constructor fixes kind 21, which simply calls the
 * given string lambda.
 */
package app.payments2

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.fragment.app.m0_2
import androidx.lifecycle.Q_2
import androidx.lifecycle.d0_2
import app.R
import app.actions.UnitSerializerBlock
import app.analytics.AnalyticsEvent
import app.banner.BannerProductsSource
import app.banner.model.BannerProducts
import app.cards.PaymentMethodKind
import app.dispatch2.Disposable
import app.errors.ParseException2
import app.holder.ValueHolder
import app.network.RequestInfo
import app.network.http.HttpMethods
import app.network.util.RequestTags
import app.payment.PaymentRequest
import app.paymentways.PaymentWaysFragment
import app.paymentways.PaymentWaysViewModel
import app.prerequisite.PaymentToken
import app.purchase.PurchaseTask
import app.review.ReviewEventParams
import app.rx.EmitterGuard
import app.screens.ScreenViewModel
import app.sdk.SdkInfo
import app.sdk.types.SdkTypes
import app.stats.AppVersion
import app.stats.StatsDatabaseHelper
import app.stats.StatsHolder
import app.stats.config.StatsConfig
import app.stats.jobs.StatsJob
import app.textinput.TextInputViewModel
import b0.E_2
import com.bumptech.glide.c_2
import com.obvator.welritec.paylibnative.ui.screens.paymenterror.h_2
import com.obvator.welritec.paylibnative.ui.widgets.bistro.e_2 as BistroHolder
import com.obvator.welritec.paylibnative.ui.widgets.mobile.e_2 as MobileHolder
import com.obvator.welritec.paylibnative.ui.screens.webpayment.viewobjects.a_2 as WebPaymentViewObject
import com.vk.push.core.filedatastore.FileDataSource
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.URI
import kotlinx.serialization.decodeFromString

class TaskDispatcher(
    private val kind: Int,
    private val source: Any?,
) : Function0<Any?> {

    /**
     * Kind 21 returns the lambda's result, so the lambda runs again on each invoke.
     */
    constructor(block: () -> String) : this(21, block)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Kind 0 builds the text that PaymentStateCollector passes on; a null state prints
                // as null.
                val createPurchaseModel = source as PaymentRequest?
                return "createInvoiceForProduct createPurchaseModel.update: $createPurchaseModel"
            }

            1 -> {
                // Finishes with a null code before closing the payment screen; kind 9 does the
                // same for PaymentWaysFragment.
                val viewModel = (source as InvoiceFragment).viewModel
                viewModel.finishCodeReceiver.finish(null)
                viewModel.router.closePaymentScreen()
                return Unit
            }

            2 -> {
                val state = (source as PurchaseTask).state
                // The product id is read while holding the state's lock and checked after it is
                // released. Null, empty or whitespace-only ids throw ParseException2 instead of
                // being returned.
                val productId = synchronized(state) { state.productId }
                if (productId == null || productId.isBlank()) {
                    throw ParseException2("Invalid product id")
                }
                return productId
            }

            3 -> {
                (source as Disposable).dispose()
                return Unit
            }

            4 -> {
                return Q_2.f(source as d0_2)
            }

            5 -> {
                // Takes the file from the source, then claims its absolute path in a shared set
                // under a shared lock. A second claim for the same path fails check with
                // IllegalStateException; this branch only ever adds paths.
                val file = (source as E_2).a.invoke() as File
                val absolutePath = file.absolutePath
                synchronized(E_2.j) {
                    val activeFiles = E_2.i_2
                    check(!activeFiles.contains(absolutePath)) {
                        "There are multiple DataStores active for the same file: $file. You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled)."
                    }
                    activeFiles.add(absolutePath)
                }
                return file
            }

            6 -> {
                c_2.h(
                    (source as TextInputViewModel).viewModel.router,
                )
                return Unit
            }

            7 -> {
                return FileDataSource.`_access$getOrCreateFile`(
                    source as FileDataSource,
                )
            }

            8 -> {
                return (source as m0_2).c.viewModelStore
            }

            9 -> {
                val viewModel = (source as PaymentWaysFragment).viewModel
                viewModel.finishCodeReceiver.finish(null)
                viewModel.router.closePaymentScreen()
                return Unit
            }

            10 -> {
                val viewModel = source as PaymentWaysViewModel
                viewModel.updateState(
                    UnitSerializerBlock(
                        20,
                        viewModel,
                    ),
                )
                return Unit
            }

            11 -> {
                val productsSource = source as BannerProductsSource
                // Any failure while opening, reading or decoding the raw resource makes the result
                // an empty set instead of throwing. One fixed character sequence in each product
                // string is replaced by a fixed word. toSet then drops duplicates, so two entries
                // that become equal after the replacement count once.
                val result = runCatching {
                    val stream = productsSource.context.resources.openRawResource(R.raw.products_on_banner)
                    val reader = BufferedReader(InputStreamReader(stream, "UTF8"))
                    val bannerProducts = productsSource.json.decodeFromString<BannerProducts>(reader.readText())
                    bannerProducts.products
                        .map { product: String ->
                            product.replace(
                                "\uD83D\uDD12",
                                String(charArrayOf('s', 'b', 'e', 'r')),
                            )
                        }
                        .toSet()
                }
                return result.getOrDefault(emptySet())
            }

            12 -> {
                return (source as ValueHolder).value
            }

            13 -> {
                // The extension is the text after the last dot, or empty when the name has no dot.
                // "user.preferences_pb" passes, while "user.pb" or "user" fail check with
                // IllegalStateException.
                val file = (source as () -> File)()
                check(file.name.substringAfterLast('.', "") == "preferences_pb") {
                    "File extension for file: $file does not match required extension for Preferences file: preferences_pb"
                }
                return file
            }

            14 -> {
                (source as ScreenViewModel).analytics.report(AnalyticsEvent.SCREEN_EVENT)
                return Unit
            }

            15 -> {
                (source as h_2).k().h()
                return Unit
            }

            16 -> {
                // Read without further use.
                val platform = (source as ReviewEventParams).config.platform
                // Returns three fixed keys, and only sdkType varies, taken from the current SDK
                // info.
                val sdkType = SdkTypes.nameOf(SdkInfo.current().type)
                return mapOf(
                    "sdkName" to "ru.rustore.sdk:review",
                    "sdkType" to sdkType,
                    "sdkVersion" to "7.0.0",
                )
            }

            17 -> {
                (source as EmitterGuard).emit(Unit)
                return Unit
            }

            18 -> {
                // A null uri prints its path as null inside the quotes.
                return "checkUrlLoading() uri.path(\"${(source as Uri?)?.path})\""
            }

            19 -> {
                return "initWebPaymentViewModel: ${source as WebPaymentViewObject?}"
            }

            20 -> {
                // Masks only tokens longer than 16 characters, keeping the first 8 and last 8
                // around one asterisk, so a 20-character token becomes 17 characters. A null,
                // empty or shorter token leaves the mask empty, so the full token never appears in
                // the text.
                val token = (source as PaymentToken?)?.value
                var maskedToken = ""
                if (!token.isNullOrEmpty()) {
                    val length = token.length
                    if (length > 16) {
                        maskedToken = token.substring(0, 8) + "*" + token.substring(length - 8, length)
                    }
                }
                return "Validate token = $maskedToken"
            }

            21 -> {
                return (source as () -> String)()
            }

            22 -> {
                val request = source as RequestInfo
                return "--> [${RequestTags.tagOf(request)}] ${HttpMethods.nameOf(request.method)} ${request.url}"
            }

            23 -> {
                // A null s makes the click do nothing. Otherwise the click is passed to c_2.b and
                // the BISTRO way is selected.
                val bistro = (source as BistroHolder).s
                if (bistro != null) {
                    c_2.b(bistro.logger) { "onBistroClick" }
                    bistro.paymentWaySelector.select(PaymentMethodKind.BISTRO)
                }
                return Unit
            }

            24 -> {
                // Write-ahead logging is enabled on the writable database each time this kind
                // runs, and that database is returned.
                val writableDatabase = ((source as StatsHolder).dependency as StatsDatabaseHelper).writableDatabase
                writableDatabase.enableWriteAheadLogging()
                return writableDatabase
            }

            25 -> {
                val holder = source as StatsHolder
                // Any lookup failure, including a null versionName rejected by requireNotNull,
                // yields null rather than throwing. SDK 33 and above use the PackageInfoFlags
                // overload and older releases use the int-flags one. The found name is wrapped
                // again in a new AppVersion.
                return runCatching {
                    val packageManager = (holder.dependency as Context).packageManager
                    val packageName = (holder.dependency as Context).packageName
                    val packageInfo = if (Build.VERSION.SDK_INT >= 33) {
                        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
                    } else {
                        packageManager.getPackageInfo(packageName, 0)
                    }
                    AppVersion(requireNotNull(packageInfo.versionName))
                }.getOrNull()?.name?.let { AppVersion(it) }
            }

            26 -> {
                ((source as StatsJob).holder as StatsHolder).sendEvents()
                return Unit
            }

            27 -> {
                // The config is only checked to be present; the endpoint is fixed.
                (source as StatsHolder).dependency as StatsConfig
                // The path starts with a slash, so resolve replaces any path of the base URI
                // instead of appending to it.
                return URI("https://stats.rustore.ru").resolve("/v1/send_custom_event_batch").toURL()
            }

            28 -> {
                return "onNewIntent intent: ${source as Intent?}"
            }

            else -> {
                // Every kind not matched above, not only 29, lands here and treats source as
                // MobileHolder. A null s makes the click do nothing; otherwise MOBILE is selected.
                val mobilePayment = (source as MobileHolder).s
                if (mobilePayment != null) {
                    c_2.b(mobilePayment.logger) { "onMobileClick" }
                    mobilePayment.paymentWaySelector.select(PaymentMethodKind.MOBILE)
                }
                return Unit
            }
        }
    }
}
