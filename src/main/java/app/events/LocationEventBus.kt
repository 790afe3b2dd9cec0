/*
 * Callbacks take the event as Any?, so each subscriber casts or checks it itself.
 */
package app.events

/**
 * An event bus that callbacks subscribe to and unsubscribe from; each gets the events posted after
 * it subscribed.
 */
interface LocationEventBus
{
    fun subscribe(onEvent: Function1<Any?, Unit>)

    fun unsubscribe(onEvent: Function1<Any?, Unit>)
}
