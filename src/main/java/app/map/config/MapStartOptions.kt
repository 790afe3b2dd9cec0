package app.map.config

import app.map.LatLon
import app.map.model.MapStyle
import app.map.model.MapStyleBase

/**
 * Стартовые параметры карты: камера, стиль, режим компаса и логотипы.
 *
 * @param[center] начальный центр камеры.
 * @param[zoomLevel] начальный уровень приближения.
 * @param[style] стиль карты.
 * @param[compassLocationMode] режим отображения компаса.
 * @param[logoConfig] конфигурация логотипов и отступов для них.
 */
data class MapStartOptions(
    val center: LatLon = LatLon(55.7505, 37.6165),
    val zoomLevel: Float = 15.0f,
    val style: MapStyleBase = MapStyle.MAIN,
    val compassLocationMode: CompassLocationMode = CompassLocationMode.FreeArrow,
    val logoConfig: LogoConfig = LogoConfig()
)
