// Stand-in for the map SDK (the part that is not in this tree), which no registry serves: a
// marker's look (its image, its alignment to the point), as MarkerEntity holds it; the companion
// object is the default one.
package app.map

open class CameraPreview {
    companion object : CameraPreview()
}
