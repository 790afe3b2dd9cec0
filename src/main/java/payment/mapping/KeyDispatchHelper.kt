/*
 * Holds request and key-event helpers. runRequest runs a suspending call and accepts the result
 * only when the response code is 0 and the transform gives a non-null value; otherwise it fails
 * with the response converted to a domain exception, and it logs the Result either way. execute
 * starts work on an IO coroutine scope and returns a CompletableTask. The two key functions do
 * their own routing only below API 28, using view tags for unhandled-key capture and reflection
 * for the menu key and the Dialog key listener, with lookups cached in the top-level fields.
 */
package payment.mapping

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import app.geometry.PointTarget
import app.launch.TaskLauncher
import app.logging.log
import app.scope.ScopeCanceller
import app.task.CompletableTask
import app.task.DeferredResolver
import app.viewcompat.KeyEventComponent
import app.viewcompat.KeyEventTracker
import app.viewcompat.ViewKeyCompat
import app.work.TaskBlock
import com.google.android.gms.internal.ads.Zb_2
import data.network.response.ResponseWithCode
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// Reflection lookups are done once and cached.
@JvmField
var actionBarMethodChecked = false

/**
 * Stays null if the lookup failed; actionBarMethodChecked prevents a retry.
 */
@JvmField
var actionBarMenuKeyMethod: Method? = null

@JvmField
var dialogFieldChecked = false

/**
 * Made accessible once found; stays null when Dialog has no mOnKeyListener field.
 */
@JvmField
var dialogKeyListenerField: Field? = null

/**
 * Uses the response code and the shared TO_DOMAIN_EXCEPTION, so a non-zero code or a null
 * transform result becomes a failed Result holding that exception.
 */
suspend fun <R : ResponseWithCode, T> runRequest(
    request: suspend () -> R,
    transform: (R) -> T?,
): Result<T> = runWithFallback(request, CODE, transform, TO_DOMAIN_EXCEPTION)

suspend fun <R, T> runWithFallback(
    invoke: suspend () -> R,
    codeProperty: (R) -> Int?,
    exceptionFunction: (R) -> T?,
    exceptionFallbackFunction: (R) -> Throwable,
): Result<T> = runCatching {
    invoke.invoke()
}.mapCatching {
    // Code 0 hands the response to the success function, while any other code, including null,
    // skips it. A null from either path throws the fallback exception, which mapCatching turns
    // into a failure; exceptions from invoke are already captured by runCatching.
    when (codeProperty.invoke(it)) {
        0 -> exceptionFunction.invoke(it)
        else -> null
    } ?: throw exceptionFallbackFunction.invoke(it)
}.also {
    // Logs success and failure alike and returns the Result unchanged.
    log(it)
}

/**
 * The scope is created here and reaches only the launcher and the ScopeCanceller listener on the
 * returned task.
 */
fun execute(): CompletableTask {
    val block = TaskBlock(1, null)
    val taskDispatcher = Dispatchers.IO
    val scope = CoroutineScope(taskDispatcher + SupervisorJob())
    val launcher = TaskLauncher(scope, block)
    val task = CompletableTask()
    launcher.invoke(DeferredResolver(task))
    task.addListener(ScopeCanceller(scope), null)
    return task
}

fun dispatchPreViewKeyEvent(view: View, event: KeyEvent): Boolean {
    var handled = false
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        // The tracker lives in a view tag and is created lazily with all fields empty on first
        // use.
        var tracker = view.getTag(2131362765) as KeyEventTracker?
        var reference: WeakReference<View>? = null
        if (tracker == null) {
            tracker = KeyEventTracker()
            tracker.trackedViews = null
            tracker.capturedKeys = null
            tracker.lastDispatchedEvent = null
            view.setTag(2131362765, tracker)
        }
        val lastEvent = tracker.lastDispatchedEvent
        // The comparison is by identity, so the same KeyEvent object arriving again is skipped and
        // returns false.
        if (lastEvent == null || lastEvent.get() !== event) {
            tracker.lastDispatchedEvent = WeakReference(event)
            if (tracker.capturedKeys == null) {
                tracker.capturedKeys = SparseArray()
            }
            val capturedKeys = tracker.capturedKeys!!
            // On key release the capture for that key code is removed, so a capture lasts from
            // press to release; the removed entry is still used for this event.
            if (event.action == KeyEvent.ACTION_UP) {
                val index = capturedKeys.indexOfKey(event.keyCode)
                if (index >= 0) {
                    reference = capturedKeys.valueAt(index)
                    capturedKeys.removeAt(index)
                }
            }
            if (reference == null) {
                reference = capturedKeys.get(event.keyCode)
            }
            if (reference != null) {
                val target = reference.get()
                // A collected or detached target gets no callbacks, but the event still counts as
                // handled below.
                if (target != null && target.isAttachedToWindow) {
                    val listeners = target.getTag(2131362766) as ArrayList<*>?
                    if (listeners != null) {
                        // The newest listener is asked first; the first one that handles the key
                        // ends the loop.
                        for (i in listeners.size - 1 downTo 0) {
                            if ((listeners[i] as ViewCompat.OnUnhandledKeyEventListenerCompat).onUnhandledKeyEvent(target, event)) {
                                break
                            }
                        }
                    }
                }
                // Set whenever a capture existed for the key, whether or not a listener consumed
                // the event.
                handled = true
            }
        }
    }
    return handled
}

fun dispatchKeyEvent(component: KeyEventComponent?, view: View?, callback: Window.Callback?, event: KeyEvent): Boolean {
    // Starts true, so in the Activity and Dialog paths only event.dispatch can make the result
    // false.
    var handled = true
    var menuHandled = false
    if (component == null) {
        return false
    }
    // From API 28 the component's own dispatch is used and everything below is skipped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return component.superDispatchKeyEvent(event)
    }
    if (callback is Activity) {
        callback.onUserInteraction()
        val window = callback.window
        if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
            val actionBar = callback.actionBar
            if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                // The reflective lookup runs at most once, because the flag is set even when the
                // method is missing.
                if (!actionBarMethodChecked) {
                    try {
                        actionBarMenuKeyMethod = actionBar.javaClass.getMethod("onMenuKeyEvent", KeyEvent::class.java)
                    } catch (e: NoSuchMethodException) {
                    }
                    actionBarMethodChecked = true
                }
                val method = actionBarMenuKeyMethod
                if (method != null) {
                    try {
                        // A null result leaves menuHandled false, and a failed invoke is ignored
                        // so dispatch continues.
                        val result = method.invoke(actionBar, event)
                        if (result != null) {
                            menuHandled = result as Boolean
                        }
                    } catch (e: IllegalAccessException) {
                    } catch (e: InvocationTargetException) {
                    }
                }
                if (menuHandled) {
                    return handled
                }
            }
        }
        // Fallback chain: the window first, then unhandled-key listeners on the decor view, then
        // the KeyEvent's own dispatch with the Activity as its callback.
        if (!window.superDispatchKeyEvent(event)) {
            val decorView = window.decorView
            if (!ViewKeyCompat.dispatchUnhandledKeyEvent(decorView, event)) {
                handled = event.dispatch(callback, decorView?.keyDispatcherState, callback)
            }
        }
        return handled
    }
    if (callback is Dialog) {
        if (!dialogFieldChecked) {
            try {
                // Read by reflection because Dialog does not expose its key listener; the result
                // is cached after the first attempt.
                val field = Dialog::class.java.getDeclaredField("mOnKeyListener")
                dialogKeyListenerField = field
                field.isAccessible = true
            } catch (e: NoSuchFieldException) {
            }
            dialogFieldChecked = true
        }
        val field = dialogKeyListenerField
        val listener = if (field != null) {
            try {
                field.get(callback) as DialogInterface.OnKeyListener?
            } catch (e: IllegalAccessException) {
                null
            }
        } else {
            null
        }
        // A listener that consumes the key ends dispatch with true; otherwise the same window,
        // decor view and KeyEvent chain as for an Activity follows.
        if (listener == null || !listener.onKey(callback, event.keyCode, event)) {
            val window = callback.window
            if (!window.superDispatchKeyEvent(event)) {
                val decorView = window.decorView
                if (!ViewKeyCompat.dispatchUnhandledKeyEvent(decorView, event)) {
                    handled = event.dispatch(callback, decorView?.keyDispatcherState, callback)
                }
            }
        }
        return handled
    }
    // For a callback that is neither an Activity nor a Dialog, this tries unhandled-key listeners
    // on the given view, then the component's default dispatch.
    return (view != null && ViewKeyCompat.dispatchUnhandledKeyEvent(view, event)) || component.superDispatchKeyEvent(event)
}

/**
 * Subclasses receive position updates for a PointTarget, errors and items; no state is held here.
 */
abstract class KeyDispatchHelper {

    abstract fun update(target: PointTarget, x: Float, y: Float)

    abstract fun onError(error: Throwable)

    abstract fun accept(item: Zb_2)
}
