/*
 * Built when the object is first loaded, from all PaymentAction constants in declared order.
 */
package app.payment.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.EnumSerializer

/**
 * The serializer of [PaymentAction] (its constants by name): LogMessage 27 hands it to the lazy
 * that PaymentAction.Companion.serializer() reads.
 */
object PaymentModelConstants {
    @JvmField
    val VALUE: KSerializer<PaymentAction> = EnumSerializer("app.payment.model.PaymentAction", PaymentAction.values())
}
