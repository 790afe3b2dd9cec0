package app.rx

import listeners.DisposableHolder
import app.listeners.ResultDisposer

/**
 * Передаёт значения [source] в [Observer] через промежуточного наблюдателя,
 * использующего [mapper].
 */
class MappedObservable(
    val source: Observable,
    val mapper: (Any?) -> Any?,
    val kind: Int,
) : Observable() {

    /**
     * Kind 0 wraps the observer in ResultDisposer, and any other value wraps it in
     * DisposableHolder. Both receive this observable.
     */
    override fun subscribe(observer: Observer) {
        when (kind) {
            0 -> source.subscribe(ResultDisposer(observer, this))
            else -> source.subscribe(DisposableHolder(observer, this))
        }
    }
}
