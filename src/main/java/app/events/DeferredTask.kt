/*
 * Runs one of several unrelated jobs chosen by kind, casting target and payload to the types that
 * job needs. Kind 0 delivers events, 1 stores a bundle, 2 drains a task queue, 3 tags a click URL,
 * 4 records signals, 5 cleans up a package, 6 applies a diff result, and any other kind, set to 7
 * by the RecyclerDelegate constructor, finishes a swipe. If kind and argument types do not match,
 * a cast throws at run time. Kinds 2 and 7 may re-post this same instance to run again.
 */
package app.events

import ads.AdsRuntime
import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import app.messaging.BankInfoJson
import bundles.BundleStore
import com.e1c.mobile.BiometricTask
import com.google.android.gms.internal.ads.M6_2
import com.google.android.gms.internal.ads.gs
import com.google.android.gms.internal.ads.h4_2
import com.google.android.gms.internal.ads.mj
import com.google.android.gms.internal.ads.sa_2
import java.util.Collections
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import logging.Logger
import recognition.PayLibRepository
import recycler.AutoFocusTask as RecyclerItemTask
import recycler.ExecutorHolder
import recycler.RecyclerDelegate
import tagging.ClickSignalTask
import tagging.SignalRecorder
import tasks.TaskQueue

class DeferredTask(target: Any?, payload: Any?, kind: Int, flag: Boolean) : Runnable
{
    // This is a var because kind 2 replaces it with each task it polls from the queue.
    var payload: Any? = payload

    val target: Any? = target

    @OptIn(InternalCoroutinesApi::class)
    override fun run()
    {
        when (kind)
        {
            0 -> {
                // Removals are applied before additions, so a callback that is both unsubscribed
                // and resubscribed before this runs ends up subscribed. Target is the event each
                // subscriber receives.
                val bus = payload as BaseEventBus

// Update subscribers:
                val toRemove = bus.subscribersToRemove
                val toAdd = bus.subscribersToAdd
                val pending = bus.pendingTasks
                val current = bus.subscribers
                if (!toRemove.isEmpty())
                {
                    // Only the copied items are cleared from the concurrent set, so a callback
                    // queued by another thread during this step waits for the next run.
                    val removed = toRemove.toList()
                    current.removeAll(removed)
                    toRemove.removeAll(removed)
                    // Checked before pending additions are merged, which still count, so queued
                    // tasks survive while an addition is waiting.
                    if (!bus.hasSubscribers())
                    {
                        for (r in pending) bus.handler.removeCallbacks(r)
                        pending.clear()
                    }
                }
                if (!toAdd.isEmpty())
                {
                    val added = toAdd.toList()
                    current.addAll(added)
                    toAdd.removeAll(added)
                }
                // Subscribers are invoked in the order they were first merged, since the set is a
                // LinkedHashSet.
                for (s in current) s.invoke(target)

// Remove pending task:
                pending.remove(this)
            }
            1 -> {
                val bundle = target as BundleStore
                bundle.store.put(payload as Bundle)
            }
            2 -> {
                // For example, after 16 tasks have run and a 17th has been polled into payload,
                // count is 16. If the dispatcher needs a dispatch, this instance is re-dispatched
                // and the 17th task runs then. Otherwise the check repeats after every later task.
                var count = 0
                while (true)
                {
                    try {
                        (payload as Runnable).run()
                    } catch (ex: Throwable) {
                        // A failing task is handed to the coroutine exception handler with an
                        // empty context, and the loop goes on to the next task.
                        handleCoroutineException(EmptyCoroutineContext, ex)
                    }
                    val queue = target as TaskQueue
                    val next = queue.poll() ?: break
                    payload = next

                    count++
                    if (count >= 16)
                    {
                        val delivery = queue.dispatcher
                        if (delivery.isDispatchNeeded(queue))
                        {
                            delivery.dispatch(queue, this)
                            break
                        }
                    }
                }
            }
            3 -> {
                val task = payload as ClickSignalTask
                // Target is the click URL. When the flag read under M6_2.ua is true and
                // signalProvider exists, that provider rewrites the URL. Otherwise
                // clickSignalProvider does.
                var clickUrl: Uri = Uri.parse(target as String)

                try {
                    val enabled = BankInfoJson.instance.flags.read(M6_2.ua) as Boolean
                    val adWebView = task.webView
                    val signalProvider = task.signalProvider

                    clickUrl = if (enabled && signalProvider != null)
                    {
                        signalProvider.a(clickUrl, task.context, adWebView, null)
                    }
                    else
                    {
                        task.clickSignalProvider.a(clickUrl, task.context, adWebView, null)
                    }
                } catch (ex: h4_2) {
                    // Only h4_2 is caught. clickUrl then keeps the value parsed from target, so
                    // the callback below still runs.
                    sa_2.o("Failed to append the click signal to URL: ", ex)
                    AdsRuntime.instance.errorReporter.report("TaggingLibraryJsInterface.recordClick", ex)
                }

                task.callback.a(clickUrl.toString(), null)
            }
            4 -> {
                val recorder = payload as SignalRecorder
                // Only the first array element is used, and a null first element records nothing.
                val domEvent = (target as Array<mj?>)[0]

                domEvent?.let {
                    val signals = gs.m0(domEvent)
                    // The lock on signalBuffer guards addFirst, which puts the newest signals at
                    // the front.
                    synchronized(recorder.signalBuffer) {
                        recorder.signalBuffer.a.addFirst(signals)
                    }
                }
            }
            5 -> {
                val repository = target as PayLibRepository
                // The payload is the package name. Steps run in order, and an Exception logs an
                // error and skips the rest, leaving earlier removals in place.
                val key = payload as String

                try {
                    Logger.debug("ActivityRecognitionClientImpl", "uninstall:${key} remove AR and AT request start")
                    val recognition = repository.client.manager.getRecognitionRequestMapping()
                    recognition.removeActivityUpdatesMappingInfoByPackageName(key)
                    repository.client.manager.getTransitionMappingManager().removeActivityTransitionMappingInfoByPackageName(key)
                    repository.client.manager.scheduleTimer()
                    repository.client.registeredPackages.remove(key)
                    // quitSafely lets messages that are already due be handled and drops later
                    // ones.
                    repository.client.handler.getLooper().quitSafely()
                    Logger.info("ActivityRecognitionClientImpl", "uninstall:${key} remove AR and AT request success!")
                } catch (e: Exception) {
                    Logger.error("ActivityRecognitionClientImpl", "uninstall:${key} remove AR and AT exception")
                    return
                }
            }
            6 -> {
                val service = target as BiometricTask
                val holder = service.callback as ExecutorHolder

                // A result is applied only when its code matches the holder's current generation.
                // For example, with generation 3 and code 2, nothing happens.
                if (holder.generation == service.code)
                {
                    val items = service.text as List<Any>

                    holder.items = items
                    // unmodifiableList wraps the same list rather than copying it. Both fields are
                    // set before the updates are dispatched to holder.value.
                    holder.snapshot = Collections.unmodifiableList(items)

                    (payload as DiffUtil.DiffResult).dispatchUpdatesTo(holder.value)
                    holder.dispatch()
                }
            }
            else -> {
                val delegate = target as RecyclerDelegate
                val recyclerView = delegate.recyclerView

                // Nothing happens if the recycler view is gone or not attached to a window.
                if (recyclerView != null && recyclerView.isAttachedToWindow)
                {
                    val info = payload as RecyclerItemTask

                    // An absolute adapter position of -1 means the holder is no longer bound, so
                    // the swipe is dropped.
                    if ((!info.cancelled) && (info.viewHolder.absoluteAdapterPosition != -1))
                    {
                        val itemAnimator = delegate.recyclerView.itemAnimator
                        var keepStanding = true

                        if (itemAnimator == null)
                        {
                            keepStanding = false
                        }
                        else
                        {
                            if (!itemAnimator.isRunning()) keepStanding = false
                        }

                        // With no running animator, the swipe completes only if every entry in
                        // itemTasks has ended. Otherwise this falls through to re-posting.
                        if (!keepStanding)
                        {
                            var running = false
                            for (std in delegate.itemTasks)
                            {
                                val flag = std.ended
                                if (!flag)
                                {
                                    running = true
                                    break
                                }
                            }
                            if (!running)
                            {
                                // Returning here skips the re-post, so onSwiped is called only
                                // once for this task.
                                delegate.callback.onSwiped(info.viewHolder, direction)
                                return
                            }
                        }

                        // Still animating, check again later:
                        delegate.recyclerView.post(this)
                    }
                }
            }
        }
    }

    val kind = kind

    // The arguments come in a different order, and flag is always false.
    constructor(payload: Any?, kind: Int, target: Any?) : this(target, payload, kind, false)

    // The swipe direction that kind 7 hands to the callback.
    private var direction = 0

    // Kind 7 reaches the else branch in run, as any kind outside 0 to 6 would.
    constructor(target: RecyclerDelegate, RecyclerDelegate_Task: RecyclerItemTask, direction: Int) : this(target, RecyclerDelegate_Task, 7, false) {
        this.direction = direction
    }
}
