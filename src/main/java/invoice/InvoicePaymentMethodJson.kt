/*
 * Describes one payment method entry whose method, action and disclaimer are all nullable and
 * handled by InvoicePaymentMethodJsonSerializer.
 */
package invoice

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import payment.PaymentMethodType

/**
 * Each property defaults to null, so an empty object gives an entry with every field null.
 */
@Serializable(with = InvoicePaymentMethodJsonSerializer::class)
data class InvoicePaymentMethodJson(

    @SerialName("method") val type: PaymentMethodType? = null,
    @SerialName("action") val action: String? = null,
    @SerialName("disclaimer") val disclaimer: String? = null
) {
    // seen is the bit mask of decoded fields; absent ones stay null
    constructor(seen: Int, type: PaymentMethodType?, action: String?, disclaimer: String?) : this(
        if ((seen and 1) == 0) null else type,
        if ((seen and 2) == 0) null else action,
        if ((seen and 4) == 0) null else disclaimer
    )
}
