/*
 * Keeps marker bitmaps keyed by a hash of their pixels so that a WebView can fetch them as PNG
 * responses. addMarker ties an id to its image's hash and counts how many ids share each hash.
 * removeMarker lowers that count and drops the bitmap once no id uses it. createResponse finds a
 * bitmap by the hash carried in a request URL's query.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class SchemeHandler {

    /**
     * The three maps are kept in step: each hash in markerIdToHash also has a count of at least 1
     * and a stored bitmap.
     */
    private val markerIdToHash = hashMapOf<String, Int>()
    private val markerHashToData = hashMapOf<Int, Bitmap>()
    private val markerHashToCount = hashMapOf<Int, Int>()

    fun addMarker(id: String, image: Bitmap): Int? {
        return try {
            // The key is the pixel content, not the Bitmap object, so two distinct bitmaps with
            // identical pixels share one entry and one count.
            val bmpAsInt = IntArray(image.width * image.height)
            image.getPixels(bmpAsInt, 0, image.width, 0, 0, image.width, image.height)
            val bmpAsIntHash = bmpAsInt.contentHashCode()
            // Учет ID
            removeMarker(id)
            markerIdToHash[id] = bmpAsIntHash
            // Учет количества
            markerHashToData[bmpAsIntHash] = image
            val count = (markerHashToCount[bmpAsIntHash] ?: 0)
            // For example, ids a and b with the same pixels give a count of 2; removing a leaves 1
            // and keeps the bitmap.
            markerHashToCount[bmpAsIntHash] = count + 1
            bmpAsIntHash
        } catch (e: Throwable) {
            null // Нет иконки для метки
        }
    }

    fun removeAll() {
        markerIdToHash.clear()
        markerHashToData.clear()
        markerHashToCount.clear()
    }

    fun removeMarker(id: String) {
        val bmpAsIntHash = markerIdToHash[id]
        if (bmpAsIntHash != null) {
            markerIdToHash.remove(id)
            // Учет количества
            val count = (markerHashToCount[bmpAsIntHash] ?: 0)
            // The bitmap is dropped only when the last id using it is removed.
            if (count > 1) {
                markerHashToCount[bmpAsIntHash] = count - 1
            } else {
                markerHashToCount.remove(bmpAsIntHash)
                markerHashToData.remove(bmpAsIntHash)
            }
        }
    }

    fun createResponse(url: Uri): WebResourceResponse? {
        return try {
            // Only the first query parameter is read, whatever its name, and its value must be the
            // decimal hash returned by addMarker. A missing query, a non-numeric value or an
            // unknown hash makes this return null.
            val key = url.queryParameterNames.first()
            val bmpAsIntHash = url.getQueryParameter(key)!!.toInt()
            val data: Bitmap = markerHashToData[bmpAsIntHash]!!
            @Suppress("BlockingMethodInNonBlockingContext")
            val bos = ByteArrayOutputStream()
            // The bitmap is encoded again as PNG on every request; the quality value 100 is
            // ignored for PNG.
            data.compress(Bitmap.CompressFormat.PNG, 100, bos)
            val bitmapdata: ByteArray = bos.toByteArray()
            @Suppress("BlockingMethodInNonBlockingContext")
            val responseData = ByteArrayInputStream(bitmapdata)
            // The wildcard Access-Control-Allow-Origin header lets page scripts from any origin
            // read the image.
            WebResourceResponse(
                "image/png",
                "utf-8",
                200,
                "OK",
                mapOf("Access-Control-Allow-Origin" to "*"),
                responseData
            )
        } catch (e: Throwable) {
            null
        }
    }

}
