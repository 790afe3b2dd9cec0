/*
 * Implements many unrelated callback, logging and codec interfaces on one open class, where each
 * method is a small adapter over Android, SecureLog or the app's loader and store types. The
 * methods do not call each other and keep no fields. The only shared state is
 * ContextStore.instance, which getInstance creates and reads while holding this adapter's lock.
 * The companion's toJson turns a ProductDto into JSON text with a nested data object.
 */
package app.codec

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import android.util.Log
import androidx.transition.y_2
import app.bitmap.BitmapSource
import app.callbacks.StateCallbacks
import app.common.EncodeOptions
import app.common.FileEncoder
import app.encoding.Decoder
import app.encoding.Encoder
import app.errors.CodecException
import app.gif.AnimatedGif
import app.gif.FrameLoader
import app.idle.IdleModel
import app.io.BufferFiles
import app.loader.DataLoader
import app.loader.DataLoaderFactory
import app.loader.LoadUrl
import app.loader.LoaderRegistry
import app.loader.WrappingLoader
import app.logging.SecureLog
import app.model.ProductDto
import app.profile.InstallCallback
import app.push.PushToken
import app.store.ContextStore
import app.util.ResourceHolder
import com.huawei.wisesecurity.ucs.common.log.ILogUcs
import com.vk.push.core.filedatastore.JsonDeserializer
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

open class ProfileCallbackAdapter :
    BitmapSource,
    ILogUcs,
    Decoder,
    Encoder,
    DataLoaderFactory,
    StateCallbacks,
    JsonDeserializer,
    InstallCallback,
    FileEncoder,
    IdleModel {

    override fun onIdleNoop() {
        SecureLog.warn("IdleModel", "current model is idle,do nothing")
    }
    /**
     * Reads the required "push_token" string and wraps it in a PushToken. getString throws
     * JSONException when the key is missing, so this method never returns null for a missing
     * token.
     */
    @Throws(JSONException::class)
    override fun fromJson(json: JSONObject): Any? {
        val token = PushToken.Companion
        val pushToken = json.getString("push_token")

        return PushToken(pushToken)
    }
    /**
     * Always reports a loop count of 1, whatever the options hold.
     */
    override fun getLoopCount(source: EncodeOptions): Int = 1
    override fun onIdleTime(idleTime: Long) {
        SecureLog.warn("IdleModel", "current model is idle,do nothing")
    }
    override fun e(tag: String, message: String) {
        SecureLog.error(tag, message)
    }
    /**
     * Writes each byte as two characters from the y_2.e table, high nibble first, so the output is
     * exactly twice the input length. For example, byte 0xAB picks index 10 and then index 11.
     * Null input gives null, not an empty string.
     */
    override fun encode(bytes: ByteArray?): String? {
        if (bytes == null) {
            return null
        }
        val chars = y_2.e
        val result = CharArray(bytes.size shl 1)
        var index = 0
        for (byte in bytes) {
            // Masking before the unsigned shift keeps negative bytes in range: -85 widens to
            // 0xFFFFFFAB, the mask leaves 0xA0, and the shift gives 10, so the index is never
            // negative.
            result[index++] = chars[byte.toInt() and 0xF0 ushr 4]
            result[index++] = chars[byte.toInt() and 0x0F]
        }
        return String(result)
    }
    /**
     * Expects o to be a ResourceHolder that wraps an AnimatedGif whose frame loader is a
     * FrameLoader. Any other shape fails with a ClassCastException, which is not caught. Only I/O
     * failures become a false result.
     */
    override fun writeGifToFile(o: Any?, file: File, options: EncodeOptions): Boolean {
            val drawable = (o as ResourceHolder).get() as AnimatedGif
            return try {
                // asReadOnlyBuffer gives a view with its own position, so writing the file does
                // not move the position of the decoder's raw data buffer.
                BufferFiles.writeToFile(
                    (drawable.state.frameLoader as FrameLoader).decoder.rawData.asReadOnlyBuffer(),
                    file
                )
                true
            } catch (e: IOException) {
                // Level 5 is Log.WARN, so the warning is printed only when that tag allows
                // warnings.
                if (Log.isLoggable("GifEncoder", 5)) {
                    Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
                }
                false
            }
    }
    override fun d(tag: String, message: String) {
        SecureLog.debug()
    }
    /**
     * Maps the installer's result code to a name for logging. Codes outside 1-8 and 10-11, for
     * example 9, log an empty message.
     */
    override fun onInstallResult(resultCode: Int, payload: Serializable?) {
        val resultString =
            when (resultCode) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }
        // Codes 6, 7 and 8 are logged as errors with the payload attached as the Throwable, so for
        // these codes the payload must be null or a Throwable, or the cast throws.
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", resultString, payload as Throwable?)
        } else {
            Log.d("ProfileInstaller", resultString)
        }
    }
    override fun w(tag: String, message: String) {
        SecureLog.warn(tag, message)
    }
    /**
     * Creates the shared ContextStore on the first call and returns the same one afterwards. The
     * check and the assignment run under this adapter's lock, so two callers on the same adapter
     * cannot both create a store.
     */
    fun getInstance(context: Context): ContextStore {
        synchronized(this) {
            var instance = ContextStore.instance
            if (instance == null) {
                // Stores the application context rather than the caller's context, so an Activity
                // passed in is not kept alive by the shared store.
                instance = ContextStore(context.applicationContext)
                ContextStore.instance = instance
            }
            return instance
        }
    }
    override fun i(tag: String, message: String) {
        SecureLog.info(tag, message)
    }
    /**
     * Asks the registry for the loader from LoadUrl to InputStream and wraps it. Each call builds
     * a new WrappingLoader.
     */
    override fun createStreamDecoder(registry: LoaderRegistry): DataLoader {
        val streamLoader = registry.build(LoadUrl::class.java, InputStream::class.java)
        return WrappingLoader(streamLoader, 1)
    }
    override fun createBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(width, height, config)
    }
    /**
     * Allocates a new bitmap exactly as createBitmap does; no pool is consulted here.
     */
    override fun createBitmapFromPool(width: Int, height: Int, config: Bitmap.Config): Bitmap {
            return Bitmap.createBitmap(width, height, config)
    }
    override fun onFrameDecoded(rawFrameIndex: Int) {
    }
    /**
     * Decodes with flag 8, Base64.URL_SAFE, so the input must use the - and _ alphabet. Any
     * failure is rethrown as a CodecException that carries only the original message text.
     */
    @Throws(CodecException::class)
    override fun decodeBase64(base64: String): ByteArray {
        return try {
            Base64.decode(base64, 8)
        } catch (e: Exception) {
            throw CodecException("Base64 decode fail : ${e.message}")
        }
    }
    /**
     * After recycle, the bitmap's pixels are freed, and the bitmap must not be drawn or read
     * again.
     */
    override fun recycleBitmap(bitmap: Bitmap) {
            bitmap.recycle()
    }
    override fun onStart() {
    }
    override fun onDiagnosticCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }
    override fun onIdle() {
        SecureLog.warn("IdleModel", "current model is idle,do nothing")
    }
    companion object {
        /**
         * Builds an object with name, data and time, copying every entry of model.data into the
         * nested data object. put throws JSONException for values JSON cannot hold, such as NaN
         * numbers.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun toJson(model: ProductDto): String {
            val json = JSONObject()
            json.put("name", model.name)
            val data = JSONObject()

            for ((key, value) in model.data) {
                data.put(key, value)
            }

            json.put("data", data)
            json.put("time", model.time)
            return json.toString(0)
        }
    }
}
