package app.task

/**
 * The success and error callbacks that one addResultCallbacks call registered on a pending
 * [CompletableTask]; either may be null.
 */
class ListenerRegistry(val successCallback: ListenerEntry?, val failureCallback: ErrorListener?)
