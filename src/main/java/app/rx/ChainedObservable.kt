/*
 * Subscribes a downstream Observer to source through an intermediate observer chosen by kind, and
 * each wrapper also receives this. Kinds 0, 2 and 3 cast source to a concrete type and throw
 * ClassCastException if it does not match. The secondary constructor fixes kind 4, and every kind
 * above 3 defers subscription to the TaskRunner held in argument.
 */
package app.rx

import app.dispatch2.TaskRunner
import listeners.DisposableHolder
import app.network.DependencyLambda
import app.observers.ContentChangeObserver
import app.observers.PendingPermission

/**
 * Подписывается на [source] через промежуточного наблюдателя, выбранного по [kind].
 * При [kind] 4 подписка выполняется через диспетчер, переданный в [argument].
 */
class ChainedObservable(
    val source: Observable,
    val argument: Any?,
    val kind: Int,
) : Observable() {

    constructor(source: Observable, dispatcher: TaskRunner) : this(source, dispatcher, 4)

    override fun subscribe(observer: Observer) {
        when (kind) {
            0 -> {
                val src = source as ChainedObservable
                src.subscribe(DisposableHolder(observer, this))
            }

            // Source is not cast here, so any Observable works for kind 1.
            1 -> {
                source.subscribe(ContentChangeObserver(observer, this, validateOnSubscribe = false))
            }

            2 -> {
                val src = source as TaskObservable
                val child = PendingPermission(
                    downstream = observer,
                    disposable = this,
                    defaultError = 13,
                    validateOnSubscribe = false,
                )
                src.subscribe(child)
            }

            3 -> {
                val src = source as MappedObservable
                // The arguments are in reverse order compared with kind 0: this comes first and
                // the observer second.
                val child = DisposableHolder(this, observer)
                src.subscribe(child)
            }

            else -> {
                (argument as TaskRunner).execute(DependencyLambda(this, 22, observer))
            }
        }
    }
}
