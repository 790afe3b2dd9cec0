/*
 * Holds one nullable string and serves it through several interfaces: as the package name and
 * extra of a request, as the argument of the d_2 thrown by m(), and in the log line written by
 * a(). Every other request field is null, and events are ignored.
 */
package app.oaid

import app.request.RequestInfo
import com.google.gson.d_2
import com.google.gson.internal.k_2
import com.huawei.openalliance.ad.ppskit.lb_2
import com.huawei.openalliance.ad.ppskit.lf
import com.huawei.openalliance.ad.ppskit.lw

class OaidSettingsEvents : OaidCallback, RequestInfo, lf, k_2 {

    @JvmField
    var value: String? = null

    /**
     * The marker byte is not used; only value is stored.
     */
    constructor(value: String?, marker: Byte) {
        this.value = value
    }

    // Every kind stores the given string as it is.
    constructor(value: String, kind: Int) {
        this.value = value
    }

    /**
     * Leaves value null, so packageName and extra return null until value is assigned.
     */
    constructor()

    override val packageName: String?
        get() = value

    override val surface: String?
        get() = null

    override val extra: String?
        get() = value

    override val adSource: String?
        get() = null

    override val locale: String?
        get() = null

    override val contentId: String?
        get() = null

    override val requestId: String?
        get() = null

    override val token: String?
        get() = null

    override val tagId: String?
        get() = null

    override val appId: String?
        get() = null

    override fun onEvent(event: OaidEvent) { }

    /**
     * Never returns normally: it always throws a d_2 built from value and the number 18.
     */
    override fun m(): Any {
        throw d_2(value, 18)
    }

    /**
     * Logs value only when result.b() is anything but -1; the string s is not used.
     */
    override fun a(s: String?, result: lb_2) {
        if (result.b() != -1) {
            lw.b("OAIDMoreSettingActivity", "oaidMoreSettingException-event: $value")
        }
    }
}
