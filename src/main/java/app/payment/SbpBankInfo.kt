package app.payment

/**
 * Информация о банке/приложении для оплаты через СБП.
 *
 * @property title название банка или приложения.
 * @property iconUrl ссылка для загрузки иконки банка/приложения.
 * @property packageName имя пакета приложения.
 * @property schemaDeeplink диплинк для открытия приложения.
 * @property isKnownPackage флаг известности пакета
 */
public data class SbpBankInfo(
    val title: String,
    val iconUrl: String?,
    val packageName: String,
    val schemaDeeplink: String,
    val isKnownPackage: Boolean,
)
