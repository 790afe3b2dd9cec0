package app.map.config

/**
 * Конфигурация вида карты: API-ключ и стартовые параметры.
 */
data class MapViewConfig(
    val apiKey: String,
    val startOptions: MapStartOptions
) {
    /**
     * DEFAULT has an empty apiKey. Use copy(apiKey = ...) to set a key while keeping the default
     * start options.
     */
    companion object {
        /**
         * Конфигурация по умолчанию с пустым API-ключом и стандартными [MapStartOptions].
         */
        @JvmField
        val DEFAULT: MapViewConfig = MapViewConfig(
            apiKey = "",
            startOptions = MapStartOptions()
        )
    }
}
