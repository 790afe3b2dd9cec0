/*
 * ObservableProperty calls afterChange after each assignment with the old and new values. Only
 * kind 19 acts; any other kind keeps the value and does nothing more.
 */
package app.prerequisite

import app.events.BaseEventBus
import app.events.DeferredTask
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * A property whose every new value is handed on by its owner; kind picks how. Kind 19: the owner
 * is an event bus, and the value is an event delivered to the bus's subscribers on its handler
 * thread (a DeferredTask of kind 0, kept in pendingTasks until it has run).
 */
class PendingPermission(initialValue: Any?, owner: Any?, kind: Int, flag: Boolean) : ObservableProperty<Any?>(initialValue)
{
    val owner: Any? = owner

    val kind = kind

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?)
    {
        when (kind)
        {
            19 -> {
                val bus = owner as BaseEventBus
                // The task is listed before it is posted, so it is already in pendingTasks when
                // the handler can run it.
                val task = DeferredTask(newValue, bus, 0, false)
                bus.pendingTasks.add(task)
                bus.handler.post(task)
            }
        }
    }
}
