/*
 * Bare data holder; a key missing from the answer leaves its field at 0.0.
 */
package ru.brisarex.geo.mapssdk.map.webview.js;

/**
 * The coordinates that the page's script answers for a screen point, as Moshi reads it from the script's JSON.
 */
public final class JsResultGetCoordinates {
    public double lat;
    public double lng;
}
