package app.map.config

/**
 * Настройки внешнего вида логотипов/атрибуции на карте.
 *
 * @param[logoAlignment] расположение логотипов относительно вида карты.
 * @param[logoAdditionalPaddings] дополнительные отступы для логотипов.
 */
data class LogoConfig(
    val logoAlignment: LogoAlignment = LogoAlignment.DEFAULT,
    val logoAdditionalPaddings: LogoPaddings = LogoPaddings()
)
