package app.payment

import app.action.PaymentAction

/**
 * @property paymentAction действие оплаты
 * @property traceId уникальный идентификатор операции
 */
public data class ConfirmPaymentResult(
    val paymentAction: PaymentAction,
    val traceId: String?
)
