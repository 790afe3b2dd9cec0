/*
 * Describes a marker image with its id, size and alignment.
 */
package app.map.commands

import android.graphics.Bitmap
import app.map.model.PositionBase

data class MapMarker(
    val id: String,
    val width: Int,
    val height: Int,
    val alignment: PositionBase,
    val image: Bitmap,
)
