/*
 * Gathers several unrelated helpers behind two shared fields: target, whose expected type differs
 * per method, and enabled, whose meaning also differs per method. An instance supports only the
 * methods matching the target its constructor stored; the others fail at the cast of target. c
 * turns a signals bundle into an ur request, a_6 reports and clears offline signal tables,
 * shouldSkipReport decides whether reporting is skipped, and runOrPost, addKey and freeze use
 * enabled as a guard.
 */
package app.reporting

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.SparseBooleanArray

import com.google.android.gms.internal.ads.F5_2
import com.google.android.gms.internal.ads.I6_2
import com.google.android.gms.internal.ads.Ic
import com.google.android.gms.internal.ads.Lj
import com.google.android.gms.internal.ads.M6_2
import com.google.android.gms.internal.ads.R5_2
import com.google.android.gms.internal.ads.Sp
import com.google.android.gms.internal.ads.Uh
import com.google.android.gms.internal.ads.b6_2
import com.google.android.gms.internal.ads.cq
import com.google.android.gms.internal.ads.dq
import com.google.android.gms.internal.ads.g6_2
import com.google.android.gms.internal.ads.gt
import com.google.android.gms.internal.ads.j6_2
import com.google.android.gms.internal.ads.jz
import com.google.android.gms.internal.ads.l6_2
import com.google.android.gms.internal.ads.m6_2
import com.google.android.gms.internal.ads.sa_2
import com.google.android.gms.internal.ads.t6
import com.google.android.gms.internal.ads.tu
import com.google.android.gms.internal.ads.ur
import com.google.android.gms.internal.ads.y5_2
import com.google.android.gms.internal.ads.z0_2
import com.google.android.gms.internal.ads.zl
import com.google.android.gms.internal.ads.zzcei
import com.google.android.gms.internal.play_billing.G0_2
import com.huawei.wisesecurity.ucs.common.report.BaseReporter

import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import app.billing.CallbackHelper
import app.client.ClientSettings
import app.messaging.DataHolder
import app.device.DeviceInfoJson
import app.services.AdServices
import app.text.ServiceLocator
import app.util.AnalyticsEvent
import app.util.RecyclableResource

open class ReportingHelper : tu, Sp {
    @JvmField
    var target: Any? = null

    /**
     * enabled means, per method: the opt-in check in shouldSkipReport, the fallback of
     * isRightToLeft, delete-only in a_6, a flag passed into ur, post-versus-recycle in runOrPost,
     * frozen in addKey and freeze, and skip in logBillingEvent.
     */
    @JvmField
    var enabled = false

    constructor() {
    }

    /**
     * kind 6 prepares runOrPost with a main-looper Handler, kind 8 leaves target null and enabled
     * false, and any other kind prepares addKey and freeze with an empty SparseBooleanArray.
     */
    constructor(kind: Int) {
        when (kind) {
            6 -> target = Handler(Looper.getMainLooper(), AnalyticsEvent())
            8 -> {
                enabled = false
                target = null
            }
            else -> target = SparseBooleanArray()
        }
    }

    constructor(o: Any?, z: Boolean) {
        this.enabled = z
        this.target = o
    }

    constructor(o: Any?) {
        this.target = o
        this.enabled = true
    }

    constructor(locator: ServiceLocator?, defaultValue: Boolean) {
        this.target = locator
        this.enabled = defaultValue
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Reads an Android system property by reflection through SystemProperties.get(key, ""). Any of
     * the listed reflection or cast failures is logged through target as a UcsLog and also yields
     * ""; callers test the result with TextUtils.isEmpty, which treats "" and null alike.
     */
    fun getSystemProperty(property: String?): String? {
        var str: String? = ""
        try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val systemPropertiesObj = systemProperties.getDeclaredMethod("get", String::class.java, String::class.java)
            str = systemPropertiesObj.invoke(systemProperties, property, "") as String?
        } catch (e: ClassNotFoundException) {
            val errorMessage = "An exception occurred while reading: getSystemProperties:$property"
            val logger = target as BaseReporter.UcsLog
            logger.e("BIChecker", errorMessage)
            str = ""
        } catch (e: NoSuchMethodException) {
            val errorMessage = "An exception occurred while reading: getSystemProperties:$property"
            val logger = target as BaseReporter.UcsLog
            logger.e("BIChecker", errorMessage)
            str = ""
        } catch (e: IllegalAccessException) {
            val errorMessage = "An exception occurred while reading: getSystemProperties:$property"
            val logger = target as BaseReporter.UcsLog
            logger.e("BIChecker", errorMessage)
            str = ""
        } catch (e: IllegalArgumentException) {
            val errorMessage = "An exception occurred while reading: getSystemProperties:$property"
            val logger = target as BaseReporter.UcsLog
            logger.e("BIChecker", errorMessage)
            str = ""
        } catch (e: InvocationTargetException) {
            val errorMessage = "An exception occurred while reading: getSystemProperties:$property"
            val logger = target as BaseReporter.UcsLog
            logger.e("BIChecker", errorMessage)
            str = ""
        } catch (e: ClassCastException) {
            val errorMessage = "An exception occurred while reading: getSystemProperties:$property"
            val logger = target as BaseReporter.UcsLog
            logger.e("BIChecker", errorMessage)
            str = ""
        }
        return str
    }

    fun disable() {
        enabled = false
    }

    /**
     * Signals-bundle callback: returns without building a request when the signal source's device
     * info is restricted; otherwise it turns ad_types, the network state and the cnt and gnt
     * values into an ur request handed to signalSource.b.
     */
    override fun c(o: Any?) {
        val bundle = o as Bundle
        val signalSource = target as zl
        if ((signalSource.a as DeviceInfoJson).isRestricted()) {
            return
        }

        val obj = bundle.get("ad_types")
        // ad_types may be a List or a String array; any other type, or a missing key, yields an
        // empty list, and non-String items are dropped, so ["banner", 7] becomes ["banner"].
        val rawTypes: List<*>? = if (obj is List<*>) {
            obj
        } else if (obj is Array<*> && obj.isArrayOf<String>()) {
            obj.asList()
        } else {
            null
        }
        val adTypes: List<String> = if (rawTypes == null) {
            Collections.emptyList()
        } else {
            val strings = ArrayList<String>(rawTypes.size)
            for (item in rawTypes) {
                if (item is String) {
                    strings.add(item)
                }
            }
            Collections.unmodifiableList(strings)
        }

        val adFormats = ArrayList<R5_2>()
        for (adType in adTypes) {
            // Unrecognised names still add an entry, so "video" becomes AD_FORMAT_TYPE_UNSPECIFIED
            // rather than being skipped.
            val adFormat = when (adType) {
                "banner" -> R5_2.BANNER
                "interstitial" -> R5_2.INTERSTITIAL
                "native" -> R5_2.NATIVE_APP_INSTALL
                "rewarded" -> R5_2.REWARD_BASED_VIDEO_AD
                else -> R5_2.AD_FORMAT_TYPE_UNSPECIFIED
            }
            adFormats.add(adFormat)
        }

        // active_network_state is read through Ic.b lookups under device and then network,
        // defaulting to -1; a value absent from zl.h maps to l6_2.UNSPECIFIED.
        val activeNetworkState = Ic.b(
            Ic.b(
                bundle,
                "device"
            ), "network"
        ).getInt("active_network_state", -1)
        val networkState = zl.h.get(activeNetworkState, l6_2.UNSPECIFIED) as l6_2

        val networkBuilder: jz = g6_2.v()
        // cnt defaults to -2, so a missing key takes the last branch below and not the cnt == -1
        // one.
        val cnt = bundle.getInt("cnt", -2)
        val gnt = bundle.getInt("gnt", 0)
        // cnt -1 sets g to 2 and leaves the builder empty; otherwise g is 1 and cnt 0, 1 or
        // anything else sets B to 2, 3 or 1, so a missing cnt (-2) gives 1.
        if (cnt == -1) {
            signalSource.g = 2
        } else {
            signalSource.g = 1
            if (cnt == 0) {
                // Each setter on networkBuilder.b is preceded by networkBuilder.d(); keep that
                // pairing when adding fields.
                networkBuilder.d()
                g6_2.B(networkBuilder.b as g6_2, 2)
            } else if (cnt == 1) {
                networkBuilder.d()
                g6_2.B(networkBuilder.b as g6_2, 3)
            } else {
                networkBuilder.d()
                g6_2.B(networkBuilder.b as g6_2, 1)
            }

            // gnt groups map to 2, 3 or 5, with 1 for anything else, so gnt 13 gives 5 and the
            // default gnt 0 gives 1.
            val networkType = when (gnt) {
                1, 2, 4, 7, 11, 16 -> 2
                3, 5, 6, 8, 9, 10, 12, 14, 15, 17 -> 3
                13 -> 5
                else -> 1
            }
            networkBuilder.d()
            g6_2.C(networkBuilder.b as g6_2, networkType)
        }

        val networkInfo = networkBuilder.b() as g6_2

        val request = ur(this, enabled, adFormats, networkInfo, networkState)
        val uh = signalSource.b as Uh
        uh.e(request)
    }

    override fun l(error: Throwable) {
        sa_2.p("Failed to get signals bundle")
    }

    /**
     * Returns false at once when the check is off or Build.MANUFACTURER differs from the checked
     * name, and true for a null context; otherwise the answer depends on whether the ROM region is
     * cn.
     */
    fun shouldSkipReport(context: Context?): Boolean {
        val logger = target as BaseReporter.UcsLog
        if (!this.enabled) {
            logger.i("BIChecker", "oobe check is off, report is on")
            return false
        }

        val isHuaweiDevice = "HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true)
        if (!isHuaweiDevice) {
            logger.i("BIChecker", "not huawei device, report is on")
            return false
        }

        if (context == null) {
            return true
        }

        // The region check falls through three sources: ro.product.locale.region must equal cn,
        // else ro.product.locale must contain cn after lowercasing, else the default locale's
        // country must equal cn, with an empty country counting as false. For example region ""
        // and locale "zh-CN" gives true.
        val isChinaROM = getSystemProperty("ro.product.locale.region").let {
            if (TextUtils.isEmpty(it)) {
                getSystemProperty("ro.product.locale").let { locale ->
                    if (TextUtils.isEmpty(locale)) {
                        Locale.getDefault().let { defaultLocale ->
                            if (TextUtils.isEmpty(defaultLocale.country)) false else "cn".equals(defaultLocale.country, ignoreCase = true)
                        }
                    } else {
                        locale!!.lowercase(Locale.US).contains("cn")
                    }
                }
            } else {
                "cn".equals(it, ignoreCase = true)
            }
        }

        // Outside that region the secure setting is read and stored in the shared
        // hwAnalyticsState; only the value 1 keeps reporting on, and a missing setting skips it.
        return if (!isChinaROM) {
            logger.i("BIChecker", "not ChinaROM")
            val contentResolver = context.contentResolver
            try {
                hwAnalyticsState = Settings.Secure.getInt(contentResolver, "hw_app_analytics_state")
                logger.i("BIChecker", "hw_app_analytics_state value is $hwAnalyticsState")
                if (hwAnalyticsState != 1) true else false
            } catch (e: Settings.SettingNotFoundException) {
                logger.i("BIChecker", "Get OOBE failed")
                true
            }
        } else {
            // Inside that region no setting is read; the shared hwAnalyticsState is compared as
            // earlier calls left it, so with its initial -1 this returns false.
            hwAnalyticsState == 0
        }
    }

    /**
     * Returns true when the first strong directional character among the first end characters is
     * right-to-left, and false when it is left-to-right. With no strong character in range, or a
     * null target, it falls back to isEnabled(). end must lie in 0..length, else
     * IllegalArgumentException.
     */
    fun isRightToLeft(charSequence: CharSequence?, end: Int): Boolean {
        if (charSequence == null || end < 0 || charSequence.length - end < 0) {
            throw IllegalArgumentException()
        }

        val serviceLocator = target as ServiceLocator?
        if (serviceLocator == null) {
            return this.isEnabled()
        }

        // 0: right-to-left character found, 1: left-to-right character found, 2: keep scanning
        var state = 2
        for (index in 0 until end) {
            if (state != 2) continue

            val directionality = Character.getDirectionality(charSequence[index]).toInt()

            // Codes are Character.DIRECTIONALITY values: 0, 14 and 15 are left-to-right kinds and
            // 1, 2, 16 and 17 right-to-left kinds, so "abc" yields false and a leading Hebrew
            // letter yields true.
            state = when (directionality) {
                0 -> 1
                1 -> 0
                2 -> 0
                14 -> 1
                15 -> 1
                16 -> 0
                17 -> 0
                else -> 2
            }
        }

        return when (state) {
            0 -> true
            1 -> false
            else -> this.isEnabled()
        }
    }

    /**
     * With enabled true the whole OfflineUpload.db file is deleted and no table is touched;
     * otherwise counters and stored signals are reported by one of two paths and then cleared.
     * Always returns null.
     */
    override fun a_6(obj: Any?): Any? {
        val offlineUpload = target as y5_2
        val deleteOnly = enabled
        val database = obj as SQLiteDatabase

        if (deleteOnly) {
            (offlineUpload.e as Context).deleteDatabase("OfflineUpload.db")
        } else {
            val flag: I6_2 = M6_2.F7
            val uploadSignals = ClientSettings.instance.flags.get(flag) as Boolean
            var lastSuccessfulTime = 0L
            // When the flag is on, counters and each stored signal go out as separate oa_upload
            // and oa_signals events through offlineUpload.d; otherwise they go into one m6_2
            // record logged through offlineUpload.a.
            if (uploadSignals) {
                val uploadEvent = cq.b("oa_upload")
                uploadEvent.a("oa_failed_reqs", Ic.a(database, 0).toString())
                uploadEvent.a("oa_total_reqs", Ic.a(database, 1).toString())
                uploadEvent.a("oa_upload_time", System.currentTimeMillis().toString())

                // The first row's value column gives the last successful time; an empty cursor
                // leaves it 0, and 0 is reported.
                val cursor: Cursor = Ic.X(database, 2)
                if (cursor.count > 0) {
                    cursor.moveToNext()
                    lastSuccessfulTime = cursor.getLong(cursor.getColumnIndexOrThrow("value"))
                }
                cursor.close()
                uploadEvent.a("oa_last_successful_time", lastSuccessfulTime.toString())

                uploadEvent.a(
                    "oa_session_id",
                    if ((offlineUpload.f as DeviceInfoJson).isRestricted()) "" else offlineUpload.c as String?
                )
                (offlineUpload.d as dq).a(uploadEvent)

                val signals = Ic.G(database)
                y5_2.g(database, signals)
                val size = signals.size
                for (index in 0 until size) {
                    val signal = signals[index] as j6_2
                    val deviceInfo = offlineUpload.f as DeviceInfoJson
                    val signalEvent = cq.b("oa_signals")
                    signalEvent.a("oa_session_id", if (deviceInfo.isRestricted()) "" else offlineUpload.c as String?)
                    val networkInfo = signal.C()
                    // A() minus 1 is sent when y() is true, so A() of 3 sends "2"; otherwise the
                    // text "-1" is sent.
                    val networkType = if (networkInfo.y()) (networkInfo.A() - 1).toString() else "-1"
                    val formats = gt(signal.G()).toString()
                    signalEvent.a("oa_sig_ts", signal.B().toString())
                    // Several enum-like fields are sent as their getter value minus 1, so a getter
                    // returning 1 is sent as "0".
                    signalEvent.a("oa_sig_status", (signal.S() - 1).toString())
                    signalEvent.a("oa_sig_resp_lat", signal.A().toString())
                    signalEvent.a("oa_sig_render_lat", signal.z().toString())
                    signalEvent.a("oa_sig_formats", formats)
                    signalEvent.a("oa_sig_nw_type", networkType)
                    signalEvent.a("oa_sig_wifi", (signal.T() - 1).toString())
                    signalEvent.a("oa_sig_airplane", (signal.P() - 1).toString())
                    signalEvent.a("oa_sig_data", (signal.Q() - 1).toString())
                    signalEvent.a("oa_sig_nw_resp", signal.y().toString())
                    signalEvent.a("oa_sig_offline", (signal.R() - 1).toString())
                    signalEvent.a("oa_sig_nw_state", "${signal.F().a}")
                    // Cell type is added only when x() and y() are true and A() is 2.
                    if (networkInfo.x() && networkInfo.y() && networkInfo.A() == 2) {
                        signalEvent.a("oa_sig_cell_type", (networkInfo.z() - 1).toString())
                    }
                    (offlineUpload.d as dq).a(signalEvent)
                }
            } else {
                val signalList = Ic.G(database)

                val context = offlineUpload.e as Context
                val builder: jz = m6_2.v()

                val packageName = context.packageName
                builder.d()
                m6_2.A(builder.b as m6_2, packageName)

                val model = Build.MODEL
                builder.d()
                m6_2.B(builder.b as m6_2, model)

                val failedRequests = Ic.a(database, 0)
                builder.d()
                m6_2.x(builder.b as m6_2, failedRequests)

                builder.d()
                m6_2.w(builder.b as m6_2, signalList)

                val totalRequests = Ic.a(database, 1)
                builder.d()
                m6_2.y(builder.b as m6_2, totalRequests)

                val completedRequests = Ic.a(database, 3)
                builder.d()
                m6_2.D(builder.b as m6_2, completedRequests)

                val currentTimeMillis = System.currentTimeMillis()
                builder.d()
                m6_2.z(builder.b as m6_2, currentTimeMillis)

                val cursor: Cursor = Ic.X(database, 2)
                if (cursor.count > 0) {
                    cursor.moveToNext()
                    lastSuccessfulTime = cursor.getLong(cursor.getColumnIndexOrThrow("value"))
                }
                cursor.close()
                builder.d()
                m6_2.C(builder.b as m6_2, lastSuccessfulTime)

                val m6Var = builder.b() as m6_2

                // y5_2.g runs with the signal list on both paths, after the list has been read and
                // before the tables are cleared.
                y5_2.g(database, signalList)

                val f5 = (offlineUpload.a as F5_2)

                // The record is written into f5.b only while f5.c is true, under f5's lock; a
                // NullPointerException there is reported and does not stop the version record
                // below.
                synchronized(f5) {
                    if (f5.c) {
                        try {
                            val logBuilder = f5.b
                            logBuilder.d()
                            b6_2.E(logBuilder.b as b6_2, m6Var)
                        } catch (e: NullPointerException) {
                            AdServices.instance.exceptionReporter.report("AdMobClearcutLogger.modify", e)
                        }
                    }
                }

                val versionInfo = offlineUpload.b as zzcei
                val versionBuilder: jz = t6.v()
                val buildVersion = versionInfo.b
                versionBuilder.d()
                t6.w(versionBuilder.b as t6, buildVersion)
                val clientVersion = (offlineUpload.b as zzcei).c
                versionBuilder.d()
                t6.x(versionBuilder.b as t6, clientVersion)
                val clientType = if ((offlineUpload.b as zzcei).d) 0 else 2
                versionBuilder.d()
                t6.y(versionBuilder.b as t6, clientType)
                val version = versionBuilder.b() as t6
                (offlineUpload.a as F5_2).a(Lj(5, version))
                (offlineUpload.a as F5_2).b(10004)
            }
            // Signal rows are deleted and Ic.b0 is called for the three counter names only after
            // both paths have read them.
            database.delete("offline_signal_contents", null, null)
            Ic.b0(database, "failed_requests")
            Ic.b0(database, "total_requests")
            Ic.b0(database, "completed_requests")
        }
        return null
    }

    /**
     * Posts resource to the Handler in target as message 1 when enabled or forcePost is set;
     * otherwise recycles it directly. enabled is true during recycle, so a runOrPost call made
     * from inside recycle on the same thread (the lock is reentrant) is posted instead of
     * recycling recursively.
     */
    @Synchronized
    fun runOrPost(resource: RecyclableResource, forcePost: Boolean) {
        if (enabled || forcePost) {
            val handler = target as Handler
            val obtainer = handler.obtainMessage(1, resource)
            obtainer.sendToTarget()
        } else {
            enabled = true
            resource.recycle()
            enabled = false
        }
    }

    fun onOpen() { }

    fun onClose() { }

    /**
     * The write methods append decimal text to the FunctionAdapterHolder in target; byte and short
     * are widened first, so writeByte(-5) appends "-5".
     */
    fun writeByte(b: Byte) {
        val main = target as FunctionAdapterHolder
        val value = b.toLong()
        val string = value.toString()
        main.append(string)
    }

    fun writeChar(c: Char) {
        val main = target as FunctionAdapterHolder
        // Room for one more char must be ensured before writing at size, which is then advanced by
        // one.
        main.ensureCapacity(main.size, 1)
        (main.buffer as CharArray)[main.size++] = c
    }

    fun writeInt(i: Int) {
        val main = target as FunctionAdapterHolder
        val value = i.toLong()
        val string = value.toString()
        main.append(string)
    }

    fun writeLong(lng: Long) {
        val main = target as FunctionAdapterHolder
        val string = lng.toString()
        main.append(string)
    }

    fun writeString(v: String) {
        val main = target as FunctionAdapterHolder
        main.append(v)
    }

    fun writeShort(s: Short) {
        val main = target as FunctionAdapterHolder
        val value = s.toLong()
        val string = value.toString()
        main.append(string)
    }

    /**
     * Ic.U is passed !enabled, which becomes false once freeze has run; each key is stored with
     * value true, and SparseBooleanArray.append is cheapest when keys arrive in ascending order.
     */
    fun addKey(i: Int) {
        Ic.U(!enabled)
        val sparseArr = target as SparseBooleanArray
        val some = true
        sparseArr.append(i, some)
    }

    /**
     * freeze passes the same check, then sets enabled so later addKey and freeze calls pass false
     * to Ic.U; the z0_2 is built around the SparseBooleanArray held in target.
     */
    fun freeze(): z0_2 {
        Ic.U(!enabled)
        enabled = true
        return z0_2(target as SparseBooleanArray)
    }

    /**
     * Here a true enabled flag skips logging with a fixed message; otherwise the event goes to the
     * DataHolder in target inside a CallbackHelper, and any Throwable from sending is logged and
     * swallowed.
     */
    fun logBillingEvent(event: G0_2) {
        // If logging is disabled, skip
        if (enabled) {
            com.google.android.gms.internal.play_billing.m_2.e(
                "BillingLogger", "Skipping logging since initialization failed."
            )
            return
        }

        try {
            (target as DataHolder).send(CallbackHelper(event, null))
        } catch (e: Throwable) {
            com.google.android.gms.internal.play_billing.m_2.e("BillingLogger", "logging failed.")
        }
    }

    companion object {
        /**
         * Shared by all instances: -1 until shouldSkipReport reads the secure setting outside the
         * cn region, and read by later calls inside it.
         */
        @JvmField
        var hwAnalyticsState = -1
    }
}
