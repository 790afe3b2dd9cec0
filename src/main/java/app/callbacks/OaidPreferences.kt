/*
 * Wraps three unrelated roles in one abstract base, and the constructor picks which. The Context
 * constructor builds a PrefsHolder for the OAID flags and migrates an OAID from the older
 * "opendevice" preference file. The DataSource constructor backs dataFlow, and the WorkDatabase
 * constructor backs a single reusable compiled statement. The untyped fields storage, guard and
 * lazyStatement hold different objects for each constructor, so each method casts them and works
 * only on instances built by the matching constructor; a mismatch throws ClassCastException. The
 * OAID methods lock on guard, which is null after the no-argument constructor, so they throw
 * NullPointerException there.
 */
package app.callbacks

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.work.impl.WorkDatabase
import app.prerequisite.PrefsHolder
import com.google.android.gms.internal.ads.Uc_2
import com.huawei.openalliance.ad.ppskit.lw
import com.huawei.openalliance.ad.ppskit.utils.ah
import com.huawei.opendevice.open.IOaidManager
import java.util.concurrent.atomic.AtomicBoolean
import lambdas.DefaultGuard
import nb.J_2
import qb.D_2
import source.DataSource
import source.FlowBlock
import source.LoadBlock
import source.SourceContext
import java.lang.reflect.Array as ReflectArray

/**
 * Shared base holding a storage object ([storage]), a lock or flag ([guard]) and a
 * lazily created value ([lazyStatement]). Subclasses supply the abstract accessors.
 */
abstract class OaidPreferences : IOaidManager {

    /**
     * PrefsHolder, DataSource or WorkDatabase, depending on the constructor; null after the
     * no-argument one.
     */
    @JvmField
    var storage: Any? = null

    /**
     * The lock object for the OAID methods, the SourceContext for dataFlow, or an AtomicBoolean
     * that marks the shared statement as taken.
     */
    @JvmField
    var guard: Any? = null

    /**
     * The application context, the value from D_2.c(null), or the holder whose value is the shared
     * statement; the OAID methods never read it.
     */
    @JvmField
    var lazyStatement: Any? = null

    constructor(context: Context) : super() {
        guard = Any()
        val applicationContext = context.applicationContext
        lazyStatement = applicationContext

        val holder = PrefsHolder(9)
        val appContext = applicationContext.applicationContext
        holder.appContext = appContext
        val deviceContext = ah.f(appContext)
        holder.storageContext = deviceContext
        // Mode 4 is Context.MODE_MULTI_PROCESS, and every preference file opened in this
        // constructor uses the same mode.
        val prefs = deviceContext.getSharedPreferences("pps_opendevice", 4)

        // Moves an OAID stored in the old "opendevice" preferences into the current file
        try {
            // Migration runs only when ah.a() is true and the current file has no OAID, so an OAID
            // already stored there is never overwritten by a legacy one.
            val needsMigration = ah.a() && TextUtils.isEmpty(prefs.getString("oaid", ""))
            if (needsMigration) {
                lw.a("PpsOpenDevicePreference", "read from DE region")

                // First tries the "opendevice" file in the context returned by ah.f, and falls
                // back to the application context's file only when that gives an empty OAID.
                val deviceSp = deviceContext.getSharedPreferences("opendevice", 4)
                var legacySp: SharedPreferences? = deviceSp
                var legacyOaid = deviceSp.getString("oaid", "")
                var legacyTrack = deviceSp.getBoolean("oaid_track_limit", false)
                var legacyDisable = deviceSp.getBoolean("oaid_disable_collection", false)

                if (TextUtils.isEmpty(legacyOaid)) {
                    lw.a("PpsOpenDevicePreference", "read from CE region")
                    try {
                        val ceSp = applicationContext.getSharedPreferences("opendevice", 4)
                        legacySp = ceSp
                        legacyOaid = ceSp.getString("oaid", "")
                        legacyTrack = ceSp.getBoolean("oaid_track_limit", false)
                        legacyDisable = ceSp.getBoolean("oaid_disable_collection", false)
                    } catch (t: Throwable) {
                        lw.c("PpsOpenDevicePreference",
                            "fail to access sp in CE region ${t.javaClass.simpleName}")
                        // If reading throws after the OAID was already read, that OAID is still
                        // copied below, but no legacy file is cleared.
                        legacySp = null
                    }
                }

                // All three keys are copied together, with false for missing flags, and then
                // removed from whichever legacy file supplied them.
                if (!TextUtils.isEmpty(legacyOaid)) {
                    lw.a("PpsOpenDevicePreference", "previous oaid exists, write to current sp")
                    val editor = prefs.edit()
                    editor.putString("oaid", legacyOaid)
                    editor.putBoolean("oaid_track_limit", legacyTrack)
                    editor.putBoolean("oaid_disable_collection", legacyDisable)
                    editor.apply()

                    if (legacySp != null) {
                        val clearEditor = legacySp.edit()
                        clearEditor.remove("oaid")
                        clearEditor.remove("oaid_track_limit")
                        clearEditor.remove("oaid_disable_collection")
                        clearEditor.apply()
                    }
                }
            }
        } catch (t: Throwable) {
            // Any failure during migration is logged and swallowed, so construction still
            // completes and storage is still assigned.
            Uc_2.q("migrateOldSp ", "PpsOpenDevicePreference", t)
        }

        storage = holder
    }

    constructor(
        coroutineScope: DataSource,
        dispatcher: SourceContext
    ) : super() {
        storage = coroutineScope
        guard = dispatcher
        lazyStatement = D_2.c(null)
    }

    constructor(database: WorkDatabase) : super() {
        storage = database
        // false means the shared statement is free to be claimed.
        guard = AtomicBoolean(false)
        // Holds the shared statement; checkAndClaim reads its value and open compares against it.
        lazyStatement = Qa.a_2.d(DefaultGuard(6, this))
    }

    constructor() : super()

    abstract fun createColumnMap(): Map<*, *>

    abstract fun getQueryText(): String

    abstract fun setValue(bounds: Int, index: Int): Any?

    abstract fun clearCache()

    abstract fun getColumnCount(): Int

    abstract fun removeAt(index: Int)

    abstract fun replaceAt(index: Int, element: Any?): Any?

    abstract fun indexOf(element: Any?): Int

    abstract fun lastIndexOf(element: Any?): Int

    abstract fun put(key: Any?, value: Any?)

    /** Flow built from this source, running on the background dispatcher. */
    fun dataFlow(): qb.f_2 {
        val loader = LoadBlock(this, null)
        // Requires the DataSource constructor, where guard holds the SourceContext passed in as
        // dispatcher.
        val context = guard as SourceContext
        val block = FlowBlock(context, loader, null)
        val flow = T7.z(block)
        return D_2.h(flow, J_2.c)
    }

    /**
     * Used by checkAndClaim when the shared statement is already taken, and requires the
     * WorkDatabase constructor.
     */
    fun resolveStatement(): D0.i? {
        val ql = getQueryText()
        val db = storage as WorkDatabase
        db.a()
        db.b()
        return db.h().C().k(ql)
    }

    /** Hands out the shared statement if it is free, otherwise a newly compiled one. */
    fun checkAndClaim(): D0.i? {
        val db = storage as WorkDatabase
        db.a()
        // compareAndSet lets one caller at a time take the shared statement; every other caller
        // gets one from resolveStatement until the shared one is returned through open.
        return if ((guard as AtomicBoolean).compareAndSet(false, true)) {
            (lazyStatement as Qa.k_2).value as D0.i?
        } else {
            resolveStatement()
        }
    }

    /**
     * Only handing back the shared statement resets the flag; any other statement is ignored. A
     * caller that never returns the shared one leaves every later checkAndClaim building new
     * statements.
     */
    fun open(statement: D0.i) {
        if (statement === (lazyStatement as Qa.k_2).value as D0.i?) {
            (guard as AtomicBoolean).set(false)
        }
    }

    public override fun disableOaidCollection(isCollectionDisabled: Boolean) {
        // Requires the Context constructor: storage must be a PrefsHolder and guard the lock
        // object.
        synchronized(guard!!) {
            (storage as PrefsHolder).preferences().edit()
                .putBoolean("oaid_disable_collection", isCollectionDisabled).apply()
        }
    }

    override fun isDisableOaidCollection(): Boolean {
        synchronized(guard!!) {
            return (storage as PrefsHolder).preferences().getBoolean("oaid_disable_collection", false)
        }
    }

    /**
     * Fills [receiver] with the values of the given column, allocating a new array of the
     * same component type if it is too small; the slot after the last value is nulled.
     */
    @Suppress("UNCHECKED_CAST")
    fun fillArray(sid: Int, receiver: Array<Any?>): Array<Any?> {
        // Example: with 3 columns and a 2-slot receiver, a new 3-slot array of the receiver's
        // component type is filled. With a 5-slot receiver, slots 0 to 2 are filled, slot 3 is set
        // to null and slot 4 keeps its old value.
        val es = getColumnCount()

        var result = receiver
        if (result.size < es) {
            result = ReflectArray.newInstance(
                result.javaClass.componentType as Class<*>, es
            ) as Array<Any?>
        }

        var n = 0
        while (n < es) {
            // Each slot gets setValue, called with the column position first and sid second.
            result[n] = setValue(n, sid)
            n++
        }
        if (result.size > es) {
            result[es] = null
        }
        return result
    }

    override fun setResetOaid(isOaidReset: Boolean) {
        synchronized(guard!!) {
            (storage as PrefsHolder).preferences().edit()
                .putBoolean("oaid_key_reset_oaid", isOaidReset).apply()
        }
    }

    companion object {
        /** Set equality: same size and all elements of [other] contained in [set]. */
        @JvmStatic
        fun setEquals(set: Set<Any?>, other: Any?): Boolean {
            // A NullPointerException or ClassCastException thrown by containsAll, for elements the
            // set rejects, counts as not equal.
            if (set === other) return true
            if (other !is Set<*>) return false

            return try {
                set.size == other.size && set.containsAll(other)
            } catch (e: NullPointerException) {
                false
            } catch (e: ClassCastException) {
                false
            }
        }

        /**
         * Retains only keys present in [keys]; returns whether the map changed.
         */
        @JvmStatic
        fun retainKeys(map: MutableMap<*, *>, keys: Collection<Any?>): Boolean {
            val initialSize = map.size
            // Removing through the key-set iterator removes the whole entry from map, so an empty
            // keys collection clears the map.
            val it = map.keys.iterator()
            while (it.hasNext()) {
                if (!keys.contains(it.next())) {
                    it.remove()
                }
            }
            return initialSize != map.size
        }
    }
}
