/*
 * Subscribe and unsubscribe only queue callbacks in thread-safe sets, and DeferredTask kind 0
 * later merges them into subscribers and invokes each one. When removals leave no subscribers, it
 * also cancels the queued pendingTasks. Posted events are assigned through a PendingPermission
 * delegate that starts from lastEvent.
 */
package app.events

import android.os.Handler
import app.prerequisite.PendingPermission
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class BaseEventBus(handler: Handler, lastEvent: Any?) : LocationEventBus
{
    val handler: Handler = handler

    val subscribers = LinkedHashSet<Function1<Any?, Unit>>()

    val subscribersToRemove: MutableSet<Function1<Any?, Unit>> = Collections.newSetFromMap(
        ConcurrentHashMap<Function1<Any?, Unit>, Boolean>())

    val subscribersToAdd: MutableSet<Function1<Any?, Unit>> = Collections.newSetFromMap(
        ConcurrentHashMap<Function1<Any?, Unit>, Boolean>())

    fun hasSubscribers(): Boolean
    {
        // Pending additions count, so a callback that is subscribed but not yet merged already
        // makes this true.
        return !subscribers.isEmpty() || !subscribersToAdd.isEmpty()
    }

    val pendingTasks: MutableList<Runnable> = Collections.synchronizedList(mutableListOf<Runnable>())

    private var newEvent: Any? by PendingPermission(lastEvent, this, 19, false)

    fun postEvent(event: Any?)
    {
        newEvent = event
    }

    override fun subscribe(onEvent: Function1<Any?, Unit>)
    {
        // Updated safely on the queue thread
        subscribersToAdd.add(onEvent)
    }

    override fun unsubscribe(onEvent: Function1<Any?, Unit>)
    {
        subscribersToRemove.add(onEvent)
    }
}
