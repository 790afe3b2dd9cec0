/*
 * Launches Android activities from ad overlay intent data, and also answers several unrelated
 * interfaces whose results are fixed values or depend on the kind field. launchFromIntentInfo
 * turns an intent description into a VIEW intent, or uses a prebuilt intent when one is supplied.
 * Either way it ends in launchIntent, which starts the activity and reports the outcome to the
 * optional listeners. The companion methods keep no state. The instance methods read nothing but
 * kind.
 */
package app.intent

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.google.android.gms.ads.internal.overlay.a_2
import com.google.android.gms.ads.internal.overlay.g_2
import com.google.android.gms.ads.internal.overlay.zzc
import com.google.android.gms.internal.ads.M6_2
import com.google.android.gms.internal.ads.sa_2
import com.google.gson.internal.j_2
import com.google.gson.internal.k_2
import com.vk.push.common.HostInfoProvider
import com.vk.push.core.filedatastore.JsonDeserializer
import com.vk.push.core.remote.config.omicron.OmicronEnvironment
import app.wifi.tagged.MasterHostConfig
import holders.ContextHolder
import results.ResultListener
import pushconfig.PushConfigProvider
import pushconfig.PushHostResolver
import app.task.CallbackDispatcher
import adsflags.AdsFlagRegistry
import adsutil.IntentUtils
import adsutil.Logger2
import org.json.JSONObject
import java.util.ArrayList
import java.util.TreeSet
import java.util.concurrent.ConcurrentSkipListMap

/**
 * Only m() and toString() read kind. Every other override returns the same result for any kind.
 */
class IntentLauncherHost(
    @JvmField val kind: Int,
) : ResultListener,
    HostInfoProvider,
    JsonDeserializer<Any>,
    PushConfigProvider,
    CallbackDispatcher,
    com.bumptech.glide.manager.g_2,
    com.bumptech.glide.manager.f_2,
    k_2<Any>,
    OmicronEnvironment {

    /**
     * contextHolder is not stored. The object is built from kind alone.
     */
    constructor(contextHolder: ContextHolder?, kind: Int) : this(kind)

    override fun name(): String = "DEV"

    override fun resolve(context: Context, countryIso: String): Int =
        PushHostResolver.resolve(context, countryIso)

    override fun resolveFlagged(context: Context, fingerprint: String, enabled: Boolean): Int =
        PushHostResolver.resolveFlagged(context, fingerprint, enabled)

    override fun create(): Any = ArrayList<Any>()

    /**
     * Builds a new empty container on each call: a TreeSet for kind 22, a ConcurrentSkipListMap
     * for kind 23, otherwise a j_2 created with true.
     */
    override fun m(): Any = when (kind) {
        22 -> TreeSet<Any?>()
        23 -> ConcurrentSkipListMap<Any?, Any?>()
        else -> j_2(true)
    }

    override fun getScheme(): String = "https"

    override fun getHost(): String = "vkpns-topics.rustore.ru"

    /**
     * getString throws JSONException when the key is absent, so a config without it cannot be
     * parsed.
     */
    override fun fromJson(jsonObject: JSONObject): Any =
        MasterHostConfig(jsonObject.getString("master_host_default_key"))

    /**
     * Calls onStart on the listener right away. f below never notifies it.
     */
    override fun e(listener: com.bumptech.glide.manager.h_2) {
        listener.onStart()
    }

    override fun f(listener: com.bumptech.glide.manager.h_2) {}

    override fun onComplete(error: Throwable) {}

    /**
     * Only kind 5 has a fixed name. All other kinds fall back to the default object text.
     */
    override fun toString(): String = when (kind) {
        5 -> "EmptyAction"
        else -> super.toString()
    }

    private fun ignoreFailure(error: Throwable) {}

    private fun ignoreError(error: Throwable) {}

    companion object {
        @JvmStatic
        fun launchIntent(
            context: Context,
            intent: Intent,
            adOverlayListener: a_2?,
            launchListener: g_2?,
            resolveDeepLink: Boolean,
        ): Boolean {
            // In deep-link mode only the intent's data URI is used. Its flags, component and
            // extras are not passed to openUri.
            if (resolveDeepLink) {
                val data = intent.data
                // When openUri returns without throwing, adOverlayListener.g() runs whatever code
                // it returned. An ActivityNotFoundException becomes code 6.
                val result = try {
                    val code = IntentUtils.openUri(context, data)
                    adOverlayListener?.g()
                    code
                } catch (e: ActivityNotFoundException) {
                    sa_2.s(e.message)
                    6
                }
                launchListener?.b(result)
                // The listener gets the raw code, but the caller gets true only for code 5.
                return result == 5
            }
            // A direct launch reports a Boolean through launchListener.c, not a code through b.
            return try {
                Logger2.log("Launching an intent: " + intent.toURI())
                IntentUtils.startActivity(context, intent)
                adOverlayListener?.g()
                launchListener?.c(true)
                true
            } catch (e: ActivityNotFoundException) {
                sa_2.s(e.message)
                launchListener?.c(false)
                false
            }
        }

        @JvmStatic
        fun launchFromIntentInfo(
            context: Context,
            intentInfo: zzc?,
            adOverlayListener: a_2?,
            launchListener: g_2?,
        ): Boolean {
            // If the flags text does not parse, flags stays 0 and addFlags(0) changes nothing.
            var flags = 0
            if (intentInfo == null) {
                sa_2.s("No intent data for launcher overlay.")
                return false
            }
            M6_2.a(context)
            val resolveDeepLink = intentInfo.j
            val infoIntent = intentInfo.h
            // A prebuilt intent wins outright. The url, mime type, package, component and flags
            // fields are then ignored.
            if (infoIntent != null) {
                return launchIntent(context, infoIntent, adOverlayListener, launchListener, resolveDeepLink)
            }
            val intent = Intent()
            val url = intentInfo.b
            // Both a null and an empty URL end the launch with false before any intent is started.
            if (TextUtils.isEmpty(url)) {
                sa_2.s("Open GMSG did not contain a URL.")
                return false
            }
            val mimeType = intentInfo.c
            // setDataAndType is used when a MIME type is present, because a later setData call
            // would clear the type.
            if (!TextUtils.isEmpty(mimeType)) {
                intent.setDataAndType(Uri.parse(url), mimeType)
            } else {
                intent.setData(Uri.parse(url))
            }
            intent.setAction("android.intent.action.VIEW")
            val packageName = intentInfo.d
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName)
            }
            val componentName = intentInfo.e
            if (!TextUtils.isEmpty(componentName)) {
                // The split happens only at the first slash: "pkg/a/b" gives package "pkg" and
                // class "a/b". A value with no slash yields one part and the launch is refused.
                val parts = componentName.split("/", limit = 2)
                if (parts.size < 2) {
                    sa_2.s("Could not parse component name from open GMSG: " + componentName)
                    return false
                }
                intent.setClassName(parts[0], parts[1])
            }
            val flagsText = intentInfo.f
            if (!TextUtils.isEmpty(flagsText)) {
                try {
                    flags = Integer.parseInt(flagsText)
                } catch (e: NumberFormatException) {
                    sa_2.s("Could not parse intent flags.")
                }
                intent.addFlags(flags)
            }
            val registry = AdsFlagRegistry.instance
            // T3 is checked before S3, so when both are true only the T3 branch runs and
            // prepareIntent is skipped.
            if (registry.store.read(M6_2.T3) as Boolean) {
                // FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(268435456)
                intent.putExtra("android.support.customtabs.extra.user_opt_out", true)
            } else if (registry.store.read(M6_2.S3) as Boolean) {
                IntentUtils.prepareIntent(context, intent)
            }
            // The built intent goes through the same launch path as a prebuilt one, with the same
            // deep-link choice.
            return launchIntent(context, intent, adOverlayListener, launchListener, resolveDeepLink)
        }
    }
}
