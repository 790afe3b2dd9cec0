package invoice

import app.welritec.invoice.AvailablePaymentMethod
import app.welritec.invoice.InvoiceAmount
import app.welritec.invoice.InvoiceAppliedLoyalty
import app.welritec.invoice.InvoiceBankInfo
import app.welritec.invoice.InvoiceBundleItem
import app.welritec.invoice.InvoiceCard
import app.welritec.invoice.InvoiceDeliveryAddress
import app.welritec.invoice.InvoiceDeliveryInfo
import app.welritec.invoice.InvoiceDetails
import app.welritec.invoice.InvoiceDeviceInfo
import app.welritec.invoice.InvoiceLoyalty
import app.welritec.invoice.InvoiceOrder
import app.welritec.invoice.InvoiceParam
import app.welritec.invoice.InvoicePaymentInfo
import app.welritec.invoice.InvoicePaymentParams
import app.welritec.invoice.InvoicePurchaser
import app.welritec.invoice.InvoiceReceipt
import app.welritec.invoice.PaymentMethodType
import data.network.response.GetInvoiceResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a key absent from the JSON decodes as null rather than
 * failing.
 */
@Serializable
internal data class GetInvoiceJson(
    val applicationCode: String? = null,
    val applicationName: String? = null,
    val ownerCode: String? = null,
    val ownerName: String? = null,
    val invoiceId: Int? = null,
    val invoiceDate: String? = null,
    val invoiceStatus: InvoiceStatus? = null,
    val image: String? = null,
    val invoiceOrderContainer: InvoiceOrderContainerJson? = null,
    val cards: List<InvoiceCardJson>? = null,
    val paymentMethodsContainer: InvoicePaymentMethodsContainerJson? = null,
    val paymentInfo: InvoicePaymentInfoJson? = null,
    val receipts: List<InvoiceReceiptJson>? = null,
    val error: ErrorJson? = null
) : JsonMapper<GetInvoiceResponse> {
    /**
     * Every part is built before the response is constructed, so a parse failure in any date means
     * nothing is returned. The request argument is only passed through into the response.
     */
    override fun toDomain(request: DomainRequest): GetInvoiceResponse {

        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US)

        // A missing date stays null; a present but malformed one throws ParseException.
        val invoiceDateParsed = invoiceDate?.let { dateString -> formatter.parse(dateString) }

        // Each JSON status maps to the domain status of the same name. Because the when is used as
        // a value, it must cover every InvoiceStatus constant, so adding a constant requires a
        // branch here. A missing status falls back to PROCESSING.
        val invoiceStatusParsed = invoiceStatus?.let { status ->
            when (status) {
                InvoiceStatus.CREATED -> InvoiceStatusDomain.CREATED
                InvoiceStatus.СONFIRMED -> InvoiceStatusDomain.СONFIRMED
                InvoiceStatus.PROCESSING -> InvoiceStatusDomain.PROCESSING
                InvoiceStatus.COMPLETED -> InvoiceStatusDomain.COMPLETED
                InvoiceStatus.CANCELLED -> InvoiceStatusDomain.CANCELLED
                InvoiceStatus.REJECTED -> InvoiceStatusDomain.REJECTED
                InvoiceStatus.REFUNDED -> InvoiceStatusDomain.REFUNDED
                InvoiceStatus.AUTHORIZED -> InvoiceStatusDomain.AUTHORIZED
            }
        } ?: InvoiceStatusDomain.PROCESSING

        // InvoiceDetails is built only when the container exists. Absent invoiceParams, bundle and
        // bundle item params lists become empty lists, and an absent bundle item amount stays
        // null. isSubscription defaults to false. useBindings is the negation of noSaveBindings
        // with null read as false, so null or false gives true and true gives false. orderDate is
        // always parsed, while expirationDate and autocompletionDate stay null when absent.
        // Purchaser, delivery info and params are evaluated before the order, so they are
        // discarded when the order is missing.
        val invoiceOrderContainerParsed = invoiceOrderContainer?.let { invoiceOrderContainer ->
            InvoiceDetails(
                purchaser = invoiceOrderContainer.purchaser?.let { invoicePurchaserJson ->
                    InvoicePurchaser(
                        name = invoicePurchaserJson.name,
                        email = invoicePurchaserJson.email,
                        phone = invoicePurchaserJson.phone
                    )
                },
                deliveryInfo = invoiceOrderContainer.deliveryInfo?.let { deliveryInfoJson ->
                    InvoiceDeliveryInfo(
                        address = deliveryInfoJson.address?.let { deliveryAddressJson ->
                            InvoiceDeliveryAddress(
                                country = deliveryAddressJson.country,
                                city = deliveryAddressJson.city,
                                address = deliveryAddressJson.address
                            )
                        },
                        type = deliveryInfoJson.type,
                        description = deliveryInfoJson.description
                    )
                },
                invoiceParams = invoiceOrderContainer.invoiceParams?.map { invoiceParamJson ->
                    InvoiceParam(
                        key = invoiceParamJson.key,
                        value = invoiceParamJson.value
                    )
                }.orEmpty(),
                // Without an order there are no invoice details at all
                order = invoiceOrderContainer.order?.let { invoiceOrderJson ->
                    InvoiceOrder(
                        orderId = invoiceOrderJson.orderId,
                        orderNumber = invoiceOrderJson.orderNumber,
                        purchaseId = invoiceOrderJson.purchaseId,
                        orderDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(invoiceOrderJson.orderDate) as Date,
                        serviceId = invoiceOrderJson.serviceId,
                        amount = invoiceOrderJson.amount,
                        currency = invoiceOrderJson.currency,
                        purpose = invoiceOrderJson.purpose,
                        description = invoiceOrderJson.description,
                        language = invoiceOrderJson.language,
                        expirationDate = invoiceOrderJson.expirationDate?.let { expirationDate ->
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(expirationDate)
                        },
                        autocompletionDate = invoiceOrderJson.autocompletionDate?.let { autocompletionDate ->
                            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(autocompletionDate)
                        },
                        taxSystem = invoiceOrderJson.taxSystem,
                        tradeName = invoiceOrderJson.tradeName,
                        orgName = invoiceOrderJson.orgName,
                        orgInn = invoiceOrderJson.orgInn,
                        orderVisualName = invoiceOrderJson.visualName,
                        orderVisualAmount = invoiceOrderJson.visualAmount,
                        bundle = invoiceOrderJson.bundle?.map { bundledItem ->
                            InvoiceBundleItem(
                                id = bundledItem.id,
                                name = bundledItem.name,
                                params = bundledItem.params?.map { invoiceParamJson ->
                                    InvoiceParam(
                                        key = invoiceParamJson.key,
                                        value = invoiceParamJson.value
                                    )
                                }.orEmpty(),
                                amount = bundledItem.amount?.let { bundledItemAmountJson ->
                                    InvoiceAmount(
                                        value = bundledItemAmountJson.value,
                                        currency = bundledItemAmountJson.currency
                                    )
                                },
                                quantity = bundledItem.quantity,
                                type = bundledItem.type,
                                count = bundledItem.count,
                                description = bundledItem.description,
                                code = bundledItem.code,
                                price = bundledItem.price,
                                currency = bundledItem.currency,
                                discount = bundledItem.discount,
                                extra = bundledItem.extra,
                                order = bundledItem.order,
                                purpose = bundledItem.purpose,
                                title = bundledItem.title
                            )
                        }.orEmpty()
                    )
                } ?: return@let null,
                isSubscription = invoiceOrderContainer.isSubscription ?: false,
                useBindings = !(invoiceOrderContainer.noSaveBindings?: false),
                partnerClientId = invoiceOrderContainer.partnerClientId
            )
        }

        // Each card is copied field by field, and paymentWay feeds paymentWayType. A missing cards
        // list gives an empty list. In bankInfo a null name becomes an empty string, and
        // loyaltyAvailability defaults to false. When loyalty is present, its missing strings
        // become empty and its missing bonus and point counts become 0. A missing changeRate
        // becomes Double.NaN, so any arithmetic with it also yields NaN; for example, 100 * NaN is
        // NaN.
        val cardsParsed = cards?.map { invoiceCardJson ->
            InvoiceCard(
                id = invoiceCardJson.id,
                name = invoiceCardJson.name,
                status = invoiceCardJson.status,
                maskedNumber = invoiceCardJson.maskedNumber,
                expiryDate = invoiceCardJson.expiryDate,
                cardholder = invoiceCardJson.cardholder,
                paymentSystem = invoiceCardJson.paymentSystem,
                paymentSystemImage = invoiceCardJson.paymentSystemImage,
                paymentOperator = invoiceCardJson.paymentOperator,
                paymentOperatorCode = invoiceCardJson.paymentOperatorCode,
                paymentOperatorImage = invoiceCardJson.paymentOperatorImage,
                paymentWayName = invoiceCardJson.paymentWayName,
                paymentWayLogo = invoiceCardJson.paymentWayLogo,
                paymentWayType = invoiceCardJson.paymentWay,
                image = invoiceCardJson.image,
                bankInfo = invoiceCardJson.bankInfo?.let { bankInfo ->
                    InvoiceBankInfo(
                        name = bankInfo.name.orEmpty(),
                        countryCode = bankInfo.countryCode,
                        countryName = bankInfo.countryName,
                        image = bankInfo.image
                    )
                },
                loyaltyAvailability = invoiceCardJson.loyaltyAvailability ?: false,
                loyalty = invoiceCardJson.loyalty?.let { loyaltyInfo ->
                    InvoiceLoyalty(
                        serviceCode = loyaltyInfo.serviceCode.orEmpty(),
                        serviceName = loyaltyInfo.serviceName.orEmpty(),
                        changeRate = loyaltyInfo.changeRate ?: Double.NaN,
                        paymentBonus = loyaltyInfo.paymentBonus ?: 0,
                        awardBonus = loyaltyInfo.awardBonus ?: 0,
                        points = loyaltyInfo.points ?: 0,
                        image = loyaltyInfo.image.orEmpty(),
                        logo = loyaltyInfo.logo.orEmpty(),
                        pointsImage = loyaltyInfo.pointsImage.orEmpty(),
                        description = loyaltyInfo.description.orEmpty(),
                        termsUrl = loyaltyInfo.termsUrl.orEmpty()
                    )
                }
            )
        }.orEmpty()

        // A missing container or a missing methods list yields an empty list; each method keeps
        // its type, action and disclaimer in that order.
        val methods = paymentMethodsContainer?.methods?.map {
            AvailablePaymentMethod(it.type, it.action, it.disclaimer)
        }.orEmpty()

        // The local paymentInfo shadows the property, and the result is null when the property is
        // null. Some fields are renamed on the way, for example name to cardName, status to
        // cardStatus and cardholderName to cardHolderName. paymentParams uses let rather than
        // ?.let, so InvoicePaymentParams is always created, with every field null when the list is
        // absent. Each field takes the first list element of its own subtype, so later entries of
        // that subtype are ignored: with two PaymentUrl entries, tpayUrl gets the first one's
        // value. deviceInfo copies surface and surfaceVersion into the browser fields.
        val paymentInfo = paymentInfo?.let { paymentInfo ->
            InvoicePaymentInfo(
                paymentDate = paymentInfo.paymentDate?.let { paymentDate ->
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(paymentDate)
                },
                paymentId = paymentInfo.paymentId,
                partnerClientId = paymentInfo.partnerClientId,
                cardId = paymentInfo.cardId,
                cardName = paymentInfo.name,
                cardStatus = paymentInfo.status,
                maskedPan = paymentInfo.maskedPan,
                expirationDate = paymentInfo.expirationDate,
                cardHolderName = paymentInfo.cardholderName,
                cardImage = paymentInfo.cardImage,
                paymentSystem = paymentInfo.paymentSystem,
                paymentSystemImage = paymentInfo.paymentSystemImage,
                paymentOperator = paymentInfo.paymentOperator,
                paymentOperatorCode = paymentInfo.paymentOperatorCode,
                paymentOperatorImage = paymentInfo.paymentOperatorImage,
                paymentParams = paymentInfo.paymentParams.let { paymentParams ->
                    InvoicePaymentParams(
                        paymentMethodType = paymentParams?.filterIsInstance<PaymentType>()?.firstOrNull()?.type?.let { type->
                            when (type) {
                                // Each JSON payment method type maps one-to-one to the
                                // PaymentMethodType constant of the same name. Because the when is
                                // exhaustive, a new InvoicePaymentMethodType constant needs a
                                // branch here.
                                InvoicePaymentMethodType.CARD -> PaymentMethodType.CARD
                                InvoicePaymentMethodType.MOBILE -> PaymentMethodType.MOBILE
                                InvoicePaymentMethodType.NEW -> PaymentMethodType.NEW
                                InvoicePaymentMethodType.TPAY -> PaymentMethodType.TPAY
                                InvoicePaymentMethodType.SBOLPAY -> PaymentMethodType.SBOLPAY
                                InvoicePaymentMethodType.SBP -> PaymentMethodType.SBP
                            }
                        },
                        paymentSystem = paymentParams?.filterIsInstance<PaymentInstrumentValue>()?.firstOrNull()?.value,
                        tpayUrl = paymentParams?.filterIsInstance<PaymentUrl>()?.firstOrNull()?.value,
                        deeplink = paymentParams?.filterIsInstance<InvoicePaymentParamJson.Deeplink>()?.firstOrNull()?.value,
                        sbPayOrderId = paymentParams?.filterIsInstance<PaymentSystemOrderId>()?.firstOrNull()?.value
                    )
                },
                paymentWay = paymentInfo.paymentWay,
                paymentWayCode = paymentInfo.paymentWayCode,
                paymentWayLogo = paymentInfo.paymentWayLogo,
                bankInfo = paymentInfo.bankInfo?.let { bankInfo ->
                    InvoiceBankInfo(
                        name = bankInfo.name.orEmpty(),
                        countryCode = bankInfo.countryCode,
                        countryName = bankInfo.countryName,
                        image = bankInfo.image
                    )
                },
                deviceInfo = paymentInfo.deviceInfo?.let { deviceInfo ->
                    InvoiceDeviceInfo(
                        userChannel = deviceInfo.userChannel,
                        platformType = deviceInfo.platformType,
                        platformVersion = deviceInfo.platformVersion,
                        model = deviceInfo.model,
                        manufacturer = deviceInfo.manufacturer,
                        deviceId = deviceInfo.deviceId,
                        browserType = deviceInfo.surface,
                        browserVersion = deviceInfo.surfaceVersion
                    )
                },
                loyaltyInfo = paymentInfo.loyaltyInfo?.let { loyaltyInfo ->
                    InvoiceAppliedLoyalty(
                        serviceCode = loyaltyInfo.serviceCode,
                        serviceName = loyaltyInfo.serviceName,
                        changeRate = loyaltyInfo.changeRate,
                        paymentBonus = loyaltyInfo.paymentBonus,
                        awardBonus = loyaltyInfo.awardBonus,
                        image = loyaltyInfo.image,
                    )
                }
            )
        }

        // Receipt dates use a different pattern: milliseconds and a literal Z. Because the Z is
        // quoted, the formatter's time zone is set to UTC so the string is read as UTC. A receipt date
        // carrying an offset, or no milliseconds, throws.
        val receipts = receipts?.map { receipt ->
            InvoiceReceipt(
                type = receipt.type,
                number = receipt.number,
                date = receipt.date?.let { dateStr ->
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("UTC")
                    }.parse(dateStr)
                },
                url = receipt.url,
                name = receipt.name,
                fileName = receipt.fileName,
                status = receipt.status,
                amount = receipt.amount?.toInt(),
                description = receipt.description
            )
        }.orEmpty()

        // invoiceDetails and paymentInfo may be null, while cards, availablePaymentMethods and
        // receipts are always lists, possibly empty. ErrorDetails is built only when error is
        // present; it takes the error's title as request, along with its message and code.
        return GetInvoiceResponse(
            applicationCode = applicationCode,
            applicationName = applicationName,
            ownerCode = ownerCode,
            ownerName = ownerName,
            invoiceId = invoiceId,
            invoiceDate = invoiceDateParsed,
            invoiceStatus = invoiceStatusParsed,
            image = image,
            invoiceDetails = invoiceOrderContainerParsed,
            cards = cardsParsed,
            availablePaymentMethods = methods,
            paymentInfo = paymentInfo,
            receipts = receipts,
            request = request,
            errorDetails = error?.let { errorDetails ->
                ErrorDetails(
                    request = errorDetails.title,
                    errorMessage = errorDetails.message,
                    errorCode = errorDetails.code
                )
            }
        )
    }
}
