// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
package utils

import app.dispatch2.TaskRunner
import app.rx.Observable
import app.rx.Observer

object RxUtils {
    /** The source, subscribed to on the runner's thread. */
    @JvmStatic
    fun subscribeOn(source: Observable, runner: TaskRunner): Observable = object : Observable() {
        override fun subscribe(observer: Observer) {
            runner.execute { source.subscribe(observer) }
        }
    }
}
