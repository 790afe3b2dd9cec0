package app.events

import android.os.Handler

class LoopEventBus(handler: Handler, lastEvent: Any?) : BaseEventBus(handler, lastEvent)
{
    // Subscribers set is only updated on the queue thread
    override fun subscribe(onEvent: Function1<Any?, Unit>)
    {
        hasSubscribers()
        super.subscribe(onEvent)
    }

    // Subscribers set is only updated on the queue thread
    override fun unsubscribe(onEvent: Function1<Any?, Unit>)
    {
        // Unsubscribing with no current or queued subscribers does nothing.
        if (!hasSubscribers()) return
        super.unsubscribe(onEvent)
        hasSubscribers()
    }
}
