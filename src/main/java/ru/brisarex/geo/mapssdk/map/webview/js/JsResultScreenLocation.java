/*
 * Bare data holder; a missing x or y key leaves that field at 0.0.
 */
package ru.brisarex.geo.mapssdk.map.webview.js;

/**
 * The screen point that the page's script answers for coordinates, as Moshi reads it from the script's JSON.
 */
public final class JsResultScreenLocation {
    public double x;
    public double y;
}
