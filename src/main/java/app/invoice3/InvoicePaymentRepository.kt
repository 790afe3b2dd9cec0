/*
 * Pays an invoice by gathering device details, having the body encoder build the JSON request, and
 * sending it through the network client with a parser set to kind 2. Device fields come from the
 * provider's app device info when it is present. Otherwise they fall back to android.os.Build, and
 * the platform name defaults to ANDROID. The parser receives this repository so that it decodes
 * with the same json format.
 */
package app.invoice3

import android.os.Build
import app.codec.Logger
import app.codec.LoggerFactory
import app.payment2.WelriTecRepository
import deviceinfo.DeviceInfoProvider
import devicejson.DeviceInfoJson
import jsonformat.JsonFormat
import paymentmethod.PaymentEvent
import java.util.UUID

internal class InvoicePaymentRepository(
    private val invoiceUrlPathProvider: FourDigitCodePattern,
    private val networkClient: WelriTecRepository,
    private val infoProvider: DeviceInfoProvider,
    private val paymentRequestBodyEncoder: PaymentRequestBodyEncoder,
    val json: JsonFormat,
    loggerFactory: LoggerFactory
) {

    private val logger = Logger()

    /**
     * Rebuilds the info on every call. Surface, surface version, channel and locale have no Build
     * fallback, so they are null whenever appDeviceInfo is null.
     */
    fun createDeviceInfo(): DeviceInfoJson {
        val info = infoProvider.appDeviceInfo
        val platform = info?.platformName ?: "ANDROID"
        val platformVersion = info?.platformVersion ?: Build.VERSION.RELEASE
        val model = info?.deviceModel ?: Build.MODEL
        val manufacturer = info?.deviceManufacturer ?: Build.MANUFACTURER
        val preferences = infoProvider.storage.preferences
        // the device id is generated once and then kept in preferences
        val deviceId = preferences.getString("device_id", null)
            ?: UUID.randomUUID().toString().also {
                // apply stores the new id in the background, and the freshly generated value is
                // returned right away.
                preferences.edit().putString("device_id", it).apply()
            }
        val surface = info?.surface
        val surfaceVersion = info?.surfaceVersion
        val channel = info?.channel
        val locale = info?.locale
        return DeviceInfoJson(
            platform,
            platformVersion,
            model,
            manufacturer,
            deviceId,
            surface,
            surfaceVersion,
            channel,
            locale
        )
    }

    suspend fun payInvoice(invoiceId: String, paymentMethod: PaymentEvent): Any {
        com.bumptech.glide.c_2.b(logger) { "payInvoice invoiceId=$invoiceId paymentMethod=$paymentMethod" }
        // The invoice id is placed into the path as given, without encoding.
        val url = "smartpay/v1/invoices/$invoiceId"
        val deviceInfo = createDeviceInfo()
        val body = paymentRequestBodyEncoder.encodeBody(deviceInfo, paymentMethod)

        // Kind 2 makes InvoiceApiRequest decode the reply as PostInvoiceJson.
        return networkClient.request(url, 3, body, InvoiceApiRequest(this, 2))
    }
}
