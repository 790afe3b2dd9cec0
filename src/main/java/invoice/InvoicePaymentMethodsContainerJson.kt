/*
 * Wraps the methods list of payment methods, which InvoicePaymentMethodsContainerJsonSerializer
 * reads and writes. If the methods key is absent, the list stays null.
 */
package invoice

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable(with = InvoicePaymentMethodsContainerJsonSerializer::class)
data class InvoicePaymentMethodsContainerJson(

    @SerialName("methods") val methods: List<InvoicePaymentMethodJson>?
) {
    // seen is the bit mask of decoded fields; an absent list stays null
    constructor(seen: Int, methods: List<InvoicePaymentMethodJson>?) : this(
        if ((seen and 1) == 0) null else methods
    )

    companion object {
        // Slot 0 holds the list serializer for methods, which the container serializer uses in
        // both directions.
        val childSerializers: Array<KSerializer<*>> = arrayOf(
            ListSerializer(InvoicePaymentMethodJsonSerializer)
        )
    }
}
