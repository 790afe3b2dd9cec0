// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
package singles

import app.dispatch2.Disposable
import app.rx.Observable
import app.rx.Observer

/** The source's value passed through the mapper (kind 1: a map operator); its errors pass as they are. */
class OperatorSingle(val source: Observable, val mapper: (Any?) -> Any?, val kind: Int) : Observable() {
    override fun subscribe(observer: Observer) {
        source.subscribe(object : Observer {
            override fun onSubscribe(disposable: Disposable) = observer.onSubscribe(disposable)

            override fun onSuccess(value: Any?) {
                val mapped = runCatching { mapper(value) }
                mapped.onSuccess { observer.onSuccess(it) }
                mapped.onFailure { observer.onError(it) }
            }

            override fun onError(error: Throwable) = observer.onError(error)
        })
    }
}
