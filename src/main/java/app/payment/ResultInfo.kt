package app.payment

/**
 * @property traceId уникальный идентификатор операции
 */
public data class ResultInfo(
    val traceId: String?
)
