/*
 * Gathers many unrelated interface implementations into one class, plus a companion of static
 * helpers. The helpers parse a JSON config, build cached HTTP validator headers, decode Base64 and
 * hex into okio ByteString, draw a two-point Path and launch an ad overlay. The constructor's kind
 * value is read only by construct, where it picks between a list and a map. Most overrides keep no
 * state: they return build properties, literals or null, or do nothing at all.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Path
import android.os.Build
import android.os.Bundle
import android.util.Pair
import app.callbacks.OaidAccess
import app.callbacks.ServiceException
import app.codec.ParsedConfig
import app.flow.FlowEnvironment
import app.map.config.UrlResolver
import app.sdk.compat.ContextHolder
import app.task.CallbackDispatcher
import app.wifi.tagged.MasterHostInfo
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel
import com.google.android.gms.ads.internal.overlay.zzc
import com.google.android.gms.internal.ads.Bh
import com.google.gson.internal.ObjectConstructor
import com.huawei.openalliance.ad.ppskit.lw
import com.huawei.openalliance.ad.ppskit.utils.be_2
import com.huawei.wisesecurity.ucs.common.utils.SpUtil
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.vk.push.core.filedatastore.JsonDeserializer
import com.vk.push.core.remote.config.omicron.OmicronEnvironment
import n2.I_2
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONObject
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * kind picks the collection that construct builds: 23 gives a list and every other value gives a
 * map.
 */
open class AdUtils(@JvmField val kind: Int) :
    UrlResolver,
    SupportSQLiteOpenHelper.Factory,
    ResultListener,
    JsonDeserializer<MasterHostInfo>,
    FlowEnvironment,
    CallbackDispatcher,
    be_2,
    SdpObserver,
    ObjectConstructor<Any>,
    OmicronEnvironment {

    /**
     * The holder argument is ignored, and instances built this way get kind 10, so their construct
     * returns a LinkedHashMap.
     */
    constructor(contextHolder: ContextHolder) : this(10)

    /**
     * All four session-description callbacks ignore success and failure alike.
     */
    override fun onSetSuccess() = Unit
    override fun onCreateSuccess(description: SessionDescription?) = Unit
    override fun onSetFailure(error: String?) = Unit
    override fun onCreateFailure(error: String?) = Unit

    override fun getOsVersion(): String = Build.VERSION.RELEASE

    override fun getPlatform(): String = "ANDROID"

    override fun getModel(): String = Build.MODEL

    override fun getManufacturer(): String = Build.MANUFACTURER

    override fun getSurface(): String? = "WELRITEC_SDK"

    override fun getPackageName(): String? = null

    override fun e(value: Any?) {}

    override fun onComplete(error: Throwable?) {}

    /**
     * Returns whatever OaidAccess.b yields. A ServiceException is logged with only its class
     * simple name and turned into null. Any other exception passes to the caller.
     */
    override fun a(context: Context, value: String): Pair<String, Boolean>? =
        try {
            if (lw.a()) lw.a("HmsOaidAccessor", "query oaid")
            OaidAccess.b(context, value)
        } catch (e: ServiceException) {
            lw.c("HmsOaidAccessor", "getOaidAndTrackLimit ".plus(ServiceException::class.java.simpleName))
            null
        }

    /**
     * Builds a new framework factory on each call and delegates to it, so every helper comes from
     * the platform SQLite implementation.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        FrameworkSQLiteOpenHelperFactory().create(configuration)

    override fun getDeviceId(): String? = null

    override fun getInstallId(): String? = null

    override fun name(): String = "RELEASE"

    override fun getVersionName(): String = "30.0.0.19"

    /**
     * Both keys are required: getString throws JSONException when either one is missing, so a
     * partial object never yields a MasterHostInfo.
     */
    override fun JSONObject.fromJson(): MasterHostInfo {
        val k_packageNameKey = "master_host_package_name_key"
        val k_publicKey = "master_host_public_key"
        val packageName = getString(k_packageNameKey)
        val publicKey = getString(k_publicKey)
        return MasterHostInfo(packageName, publicKey)
    }

    /**
     * Kind 23 yields an empty ArrayList. Every other kind, including 9 for DEFAULT and 10 from the
     * holder constructor, yields an empty insertion-ordered LinkedHashMap.
     */
    override fun construct(): Any =
        when (kind) {
            23 -> ArrayList<Any?>()
            else -> LinkedHashMap<Any?, Any?>()
        }

    /**
     * Returns the signatures field of the package info fetched with flag 64. An unknown package
     * throws NameNotFoundException instead of returning null.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? =
        manager.getPackageInfo(packageName, 64).signatures

    companion object {
        @JvmField
        var primaryInstance: AdUtils? = null

        @JvmField
        var secondaryInstance: AdUtils? = null

        /**
         * Shared instance with kind 9, so its construct returns a map.
         */
        @JvmField
        val DEFAULT = AdUtils(9)

        /**
         * Any exception from parsing, a missing key or a wrong type is captured as a failed Result
         * and not thrown. Example: {"is_enabled":true,"is_force":false,"package_names":["a","b"]}
         * gives ParsedConfig([a, b], true, false).
         */
        @JvmStatic
        fun parseConfig(str: String): Result<ParsedConfig> = runCatching {
            val json = JSONObject(str)
            val isEnabled = json.getBoolean("is_enabled")
            val isForce = json.getBoolean("is_force")
            val packageNamesJson = json.getJSONArray("package_names")
            // Entries are copied in array order, and an empty array yields an empty list.
            val packageNames = buildList {
                for (i in 0 until packageNamesJson.length()) {
                    add(packageNamesJson.getString(i))
                }
            }
            ParsedConfig(packageNames, isEnabled, isForce)
        }

        /**
         * Both header keys are always put, even when nothing is stored; in that case each value is
         * whatever SpUtil.getString returns for the default passed in.
         */
        @JvmStatic
        fun loadCacheHeaders(context: Context): HashMap<String, String?> {
            val headers = HashMap<String, String?>()
            val eTag = SpUtil.getString("ETag_ucscomponent", "", context)
            val lastModified = SpUtil.getString("Last-Modified_ucscomponent", "", context)
            headers["ETag"] = eTag
            headers["If-Modified-Since"] = lastModified
            return headers
        }

        /** Decodes standard or URL-safe Base64; returns null on malformed input. */
        @JvmStatic
        fun String.decodeBase64(): ByteString? {
            // Ignore trailing padding and whitespace.
            var limit = length
            // Trimming stops at the first character from the end that is neither padding nor
            // whitespace. An '=' inside the text is not skipped and fails the symbol lookup below.
            while (limit > 0) {
                val c = this[limit - 1]
                if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') break
                limit--
            }
            // Upper bound on the output size, since each symbol carries 6 bits; Long math keeps
            // limit * 6 from overflowing. Example: limit 8 gives 6 bytes. Inner whitespace counts
            // here, so the array can be larger than needed and is trimmed at the end.
            val out = ByteArray((limit * 6L / 8L).toInt())
            var outCount = 0
            var inCount = 0
            var word = 0
            for (pos in 0 until limit) {
                val c = this[pos]
                val bits: Int = when (c) {
                    in 'A'..'Z' -> c - 'A'
                    in 'a'..'z' -> c - 'a' + 26
                    in '0'..'9' -> c - '0' + 52
                    '+', '-' -> 62
                    '/', '_' -> 63
                    '\n', '\r', ' ', '\t' -> continue
                    else -> return null
                }
                // Each symbol adds 6 bits. Only the low 24 bits matter, because a full group of
                // four emits three bytes from them and toByte drops anything higher.
                word = word shl 6 or bits
                inCount++
                if (inCount % 4 == 0) {
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                    out[outCount++] = word.toByte()
                }
            }
            // Flush the remaining partial group.
            when (inCount % 4) {
                // One leftover symbol holds only 6 bits, too few for a byte, so the input is
                // rejected.
                1 -> return null
                // Two symbols hold 12 bits. Shifting left by 12 puts them at bits 23 to 12, and
                // shr 16 takes the top 8. Example: "QQ" gives 16 and 16, so word = 1040 and the
                // single byte is 65.
                2 -> out[outCount++] = (word shl 12 shr 16).toByte()
                // Three symbols hold 18 bits. One more shift by 6 aligns them as a 24-bit group,
                // which yields two bytes and drops the 2 leftover bits.
                3 -> {
                    word = word shl 6
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                }
            }
            // Copies only when whitespace made the size estimate larger than the bytes actually
            // written.
            val bytes = if (outCount == out.size) out else out.copyOf(outCount)
            return bytes.toByteString()
        }

        @JvmStatic
        fun decodeHex(hex: String): ByteString {
            if (hex.length % 2 != 0) {
                throw IllegalArgumentException("Unexpected hex string: $hex")
            }
            val result = ByteArray(hex.length / 2)
            for (i in result.indices) {
                val high = Character.digit(hex[i * 2], 16) shl 4
                result[i] = (Character.digit(hex[i * 2 + 1], 16) + high).toByte()
            }
            return result.toByteString()
        }

        @JvmStatic
        fun String.encodeUtf8(): ByteString {
            val byteString = toByteArray(Charsets.UTF_8).toByteString()
            return byteString
        }

        @JvmStatic
        fun linePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        @JvmStatic
        fun byteStringOf(bytes: ByteArray): ByteString {
            val byteCount = bytes.size
            return bytes.toByteString(0, byteCount)
        }

        /**
         * Takes one of two paths. When parcel.k is 4 and parcel.c is null, it notifies the click
         * listener and handler, then hands off to Y3.e_2.i. Otherwise it starts the ad activity
         * through an intent that carries the parcel in a one-entry Bundle.
         */
        @JvmStatic
        fun launchAdOverlay(context: Context, parcel: AdOverlayInfoParcel, shouldCallOnOverlayOpened: Boolean) {
            if (parcel.k == 4 && parcel.c == null) {
                val clickListener: l2.a_2? = parcel.b
                clickListener?.onAdClicked()
                val clickHandler: Bh? = parcel.u
                clickHandler?.d()
                val activity: Activity? = parcel.d.c0()
                val launchInfo: zzc? = parcel.a
                // The activity is used only when launchInfo exists, its j field is true and the
                // activity lookup returned non-null; otherwise the caller's context is used.
                val targetContext: Context =
                    if (launchInfo != null && launchInfo.j && activity != null) activity else context
                val adLauncher = k2.i.A.a
                val launchTarget = launchInfo?.i
                Y3.e_2.i(targetContext, launchInfo, parcel.i, launchTarget)
                return
            }
            val intent = Intent()
            intent.setClassName(context, "com.google.android.gms.ads.AdActivity")
            intent.putExtra("com.google.android.gms.ads.internal.overlay.useClientJar", parcel.m.d)
            intent.putExtra("shouldCallOnOverlayOpened", shouldCallOnOverlayOpened)
            val bundle = Bundle(1)
            // One key string names both the parcelable inside the bundle and the bundle extra
            // itself, so the receiver reads both levels with that single key.
            bundle.putParcelable("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo", parcel)
            intent.putExtra("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo", bundle)
            // A non-Activity context gets the extra launch flag; an Activity context starts the
            // intent unchanged.
            if (context !is Activity) {
                intent.addFlags(268435456)
            }
            val activityStarter = k2.i.A.c
            I_2.o(context, intent)
        }
    }
}
