/*
 * Ties a string id and a MapLocation to two CameraPreview values, where alignment defaults to the
 * CameraPreview object.
 */
package app.map

public data class MarkerEntity(
    public val id: String,
    public val coordinates: MapLocation,
    public val imageSrc: CameraPreview,
    public val alignment: CameraPreview = CameraPreview
)
