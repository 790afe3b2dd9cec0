/*
 * Builds JavaScript calls on the page's controller object, one constructor per call:
 * current-location marker setup, adding a marker, a camera flight, or a caller-supplied script.
 * Each hands ScriptCommand the script, a JsExecutionMode callback and a function.
 */
package app.map.commands

import app.map.model.CameraOptions
import app.map.model.LatLng2
import app.map.MapLocation
import strings.StringUtils
import util.StringUtils as CommandBuilder
import app.map.script.JsExecutionMode
import app.map.result.CommandResult

class MapCommand : ScriptCommand {
    /**
     * The given string becomes the sole, single-quoted argument of setupCurrentLocationMarker.
     */
    constructor(script: String) : super(
        script = CommandBuilder.concat(
            "controller.setupCurrentLocationMarker('",
            script,
            "');",
        ),
        callback = JsExecutionMode(0),
        function = null,
    )

    /**
     * Coordinates go longitude first, then latitude; markerLevel and the alignment's enum name are
     * quoted strings, while width and height are bare numbers.
     */
    constructor(coordinates: MapLocation, marker: MapMarker, markerLevel: Int) : super(
        // Appends the marker height and the closing arguments, then builds the script
        script = StringUtils.appendAndBuild(
            StringBuilder()
                .append("controller.addMarker('")
                .append(marker.id)
                .append("', [")
                .append(coordinates.longitude)
                .append(", ")
                .append(coordinates.latitude)
                .append("], '")
                .append(markerLevel)
                .append("','")
                .append(marker.alignment.name)
                .append("', ")
                .append(marker.width)
                .append(", "),
            marker.height,
            ", 0, 0);",
        ),
        callback = JsExecutionMode(1),
        function = null,
    )

    /**
     * Null options fall back inside the script: zoom to the map's current zoom, bearing to null,
     * and markerLevel to 2000. E.g. lon 30.5, lat 60.1, duration true, rest null gives
     * flyTo({center: [30.5, 60.1], zoom: controller.map.getZoom(), animate: true, duration: 2000,
     * ...}).
     */
    constructor(center: LatLng2, duration: Boolean, markerLevel: Int?, options: CameraOptions) : super(
        script = "controller.flyTo({center: " +
                "[${center.longitude}, ${center.latitude}]," +
                " zoom: ${options.zoom ?: "controller.map.getZoom()"}," +
                " animate: $duration," +
                " duration: ${markerLevel ?: "2000"}," +
                " curve: 1.42," +
                " bearing: ${options.bearing ?: "null"}," +
                "padding: {top: null, left: null, right: null, bottom: null}" +
                "});",
        callback = JsExecutionMode(0),
        function = null,
    )

    /**
     * Passes all three values through as given.
     */
    constructor(script: String, callback: CommandResult, function: Function1<*, *>?) : super(
        script = script,
        callback = callback,
        function = function,
    )
}
