package app.payment

/**
 * Данные статуса обработки платежа
 *
 * @property paymentStatus состояние платежного процесса
 * @property isRequestWithLongPollingTimedOut флаг возникновения ошибки из-за превышения времени долгого ожидания
 * @property userMessage сообщение для пользователя
 * @property traceId уникальный идентификатор операции
 * @property isSubscription признак подписочной покупки
 * @property cardNumber номер карты
 */
public data class PaymentStatusPayload(
    val paymentStatus: PaymentStatus,
    val isRequestWithLongPollingTimedOut: Boolean,
    val userMessage: String?,
    val traceId: String?,
    val isSubscription: Boolean?,
    val cardNumber: String?
)
