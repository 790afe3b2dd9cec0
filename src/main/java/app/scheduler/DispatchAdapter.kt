/*
 * onSuccess ignores its value whatever the kind. onError prints the stack trace only when kind is
 * 6, and every other kind drops the error.
 */
package app.scheduler

import app.task.ErrorListener
import app.task.ListenerEntry

/**
 * The callbacks that rustore.Utils.showInputAppRate hangs on the review flow: kind 5 takes its end
 * (nothing more to do), kind 6 its error, which is printed.
 */
class DispatchAdapter(val kind: Int) : ListenerEntry, ErrorListener {
    override fun onSuccess(value: Any?) {
    }

    override fun onError(error: Throwable) {
        if (kind == 6) {
            error.printStackTrace()
        }
    }
}
