/*
 * Combines an abstract drag callback with a set of static helpers. Subclasses must supply the
 * clamp, state, position, release and capture methods, while the drag ranges default to 0 and
 * capture notification does nothing. The companion loads the WebView provider factory by
 * reflection and offers NaN-checked rounding and a test for a string that is one parenthesized
 * group. It also queues log entries into the shared LogWriteManager.instance, and initLogManager
 * configures and starts that instance at most once under its lock.
 */
package app.support

import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebView
import app.logging.LogConfig
import app.logging.LogEntry
import app.logging.LogWriteManager
import app.logging.LogWriteParam
import app.webkit.WebViewClassLoaderProvider
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap

abstract class ViewDragCallback {

    abstract fun clampViewPositionHorizontal(child: View, left: Int): Int
    abstract fun clampViewPositionVertical(child: View, top: Int): Int
    abstract fun onViewDragStateChanged(state: Int)
    abstract fun onViewPositionChanged(changedView: View, left: Int, top: Int)
    abstract fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float)
    abstract fun tryCaptureView(child: View, pointerId: Int): Boolean
    /**
     * Vertical drag range, 0 unless overridden; unlike the horizontal variant it takes no child
     * view.
     */
    open fun getViewVerticalDragRange(): Int {
        return 0
    }

    /**
     * Horizontal drag range of the child; 0 unless overridden.
     */
    open fun getViewHorizontalDragRange(child: View): Int {
        return 0
    }

    open fun onViewCaptured(capturedChild: View, activePointerId: Int) {
    }

    companion object {

        // Loads the support library glue from the WebView provider's class loader
        // and lets it create the provider factory.
        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun getWebViewProviderFactory(): InvocationHandler? {
            val classLoader: ClassLoader?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                classLoader = WebViewClassLoaderProvider.getClassLoader()
            } else {
                val inst: Any?
                try {
                    val getFactoryMethod = WebView::class.java.getDeclaredMethod("getFactory")
                    // setAccessible lets the reflective call succeed even when getFactory is not
                    // public.
                    getFactoryMethod.setAccessible(true)
                    inst = getFactoryMethod.invoke(null)
                } catch (e: NoSuchMethodException) {
                    // In the pre-P branch, each reflective failure is wrapped in RuntimeException,
                    // so these three checked types surface unchecked.
                    throw RuntimeException(e)
                } catch (e: InvocationTargetException) {
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(e)
                }
                // The !! throws NullPointerException if getFactory returned null.
                classLoader = inst!!.javaClass.classLoader
            }
            // Passing false skips static initialization at load time; it runs when the method is
            // invoked below.
            val supportLibReflectionUtilClass =
                Class.forName(
                    "org.chromium.support_lib_glue.SupportLibReflectionUtil",
                    false,
                    classLoader
                )
            val createWebViewProviderFactoryMethod =
                supportLibReflectionUtilClass.getDeclaredMethod("createWebViewProviderFactory")
            // The target is static, so the receiver is null; a null result is returned as is,
            // while a non-InvocationHandler result throws ClassCastException.
            val rv =
                createWebViewProviderFactoryMethod.invoke(null) as InvocationHandler?
            return rv
        }

        @JvmStatic
        fun getLogPrefix(pid: Int, tid: Int, packageName: String): String {
            // For example, pid 123, tid 456 and package "pkg" give "(123|456)pkg".
            return "($pid|$tid)$packageName"
        }

        @JvmStatic
        fun logInfo(packageName: String, message: String) {
            // When LogConfig.enabled is false the message is dropped; otherwise the entry is only
            // offered to the manager's queue, not written here.
            if (LogConfig.enabled) {
                val pid = android.os.Process.myPid()
                val tid = android.os.Process.myTid()
                LogWriteManager.instance.queue.offer(
                    LogEntry(
                        "I",
                        getLogPrefix(pid, tid, packageName),
                        message
                    )
                )
            }
        }

        @JvmStatic
        fun logError(packageName: String, message: String) {
            // Same as logInfo, but the entry carries level "E".
            if (LogConfig.enabled) {
                val pid = android.os.Process.myPid()
                val tid = android.os.Process.myTid()
                LogWriteManager.instance.queue.offer(
                    LogEntry(
                        "E",
                        getLogPrefix(pid, tid, packageName),
                        message
                    )
                )
            }
        }

        @JvmStatic
        fun initLogManager(logWriteParam: LogWriteParam?) {
            // A null parameter only logs an error and leaves the manager untouched.
            if (logWriteParam != null) {
                val instance = LogWriteManager.instance
                // Holding the lock makes the check of initialized and its setting atomic, so
                // concurrent callers configure and start the manager once.
                synchronized(LogWriteManager.lock) {
                    if (!instance.initialized) {
                        Log.i("LogWriteManager", "first init")
                        // An empty logPath leaves initialized false, so a later call with a path
                        // can still initialize.
                        if (TextUtils.isEmpty(logWriteParam.logPath)) {
                            Log.i("LogWriteManager", "logPath is empty")
                        } else {
                            instance.logPath = logWriteParam.logPath
                            instance.fileSize = logWriteParam.fileSize
                            instance.fileCount = logWriteParam.fileCount
                            instance.level = logWriteParam.level
                            val config = LogConfig()
                            // Each initialization installs a fresh config with an empty entry map
                            // and no tags.
                            config.entries = ConcurrentHashMap()
                            config.tags = null
                            instance.configure = config
                            instance.start()
                            // Set only after start() returns; if start throws, initialized stays
                            // false.
                            instance.initialized = true
                        }
                    } else {
                        Log.i("LogWriteManager", "already init")
                    }
                }
            } else {
                Log.e("LogWriteApi", "logWriteParam is null stop init LogWriteManager")
            }
        }

        @JvmStatic
        fun roundToInt(value: Float): Int {
            // NaN throws IllegalArgumentException; otherwise Math.round rounds halves up (2.5f to
            // 3, -2.5f to -2) and clamps values beyond the Int range to Int.MIN_VALUE or
            // Int.MAX_VALUE.
            require(!value.isNaN()) { "Cannot round NaN value." }
            return Math.round(value)
        }

        /**
         * True when [current] equals [expected], or when [current] is one parenthesized group
         * whose trimmed content equals [expected].
         */
        @JvmStatic
        fun isClean(current: String, expected: String?): Boolean {
            if (current == expected) {
                return true
            }
            // A non-empty expected can never match an empty current, and an empty expected was
            // already handled by the equality check.
            if (current.length == 0) {
                return false
            }
            var p = 0
            var index = 0
            // Tracks nesting depth in p; the first character must be '(' and depth may only return
            // to 0 at the last index, so "(a)(b)" fails at index 2 and "(a" ends with p 1.
            while (index < current.length) {
                val c = current[index]
                if (index == 0 && c != '(') {
                    return false
                }
                if (c == '(') {
                    p++
                } else if (c == ')') {
                    p--
                    if (p == 0 && index != current.length - 1) {
                        return false
                    }
                }
                index++
            }

            if (p == 0) {
                // Only one outer pair is stripped: "( abc )" matches "abc", but "((abc))" gives
                // "(abc)" and does not.
                return current.substring(1, current.length - 1).trim().toString() == expected
            }
            return false
        }
    }
}
