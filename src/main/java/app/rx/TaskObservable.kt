package app.rx

import app.dispatch2.DisposableFlag

/**
 * [Observable], выполняющий блок при подписке и доставляющий
 * терминальное событие в [Observer].
 */
class TaskObservable private constructor(
    val kind: Int,
    val source: Any,
) : Observable() {

    /**
     * Блок получает [EmitterGuard] и сам вызывает [EmitterGuard.succeed] или [EmitterGuard.fail];
     * неперехваченное исключение превращается в `fail`.
     */
    constructor(source: (EmitterGuard) -> Unit) : this(0, source)

    /**
     * Блок с возвращаемым значением. На успехе вызывается `onSuccess`, при
     * исключении вызывается `onError(throwable)`.
     */
    constructor(source: () -> Any?) : this(1, source)


    override fun subscribe(observer: Observer) {
        when (kind) {
            // onSubscribe runs before the block so the observer can dispose the guard early. Later
            // succeed or fail calls are then ignored.
            0 -> {
                val guard = EmitterGuard(observer)
                observer.onSubscribe(guard)
                val src = source as (EmitterGuard) -> Unit
                // An exception thrown after the block has already called succeed is dropped,
                // because the guard emits only once.
                try {
                    src(guard)
                } catch (t: Throwable) {
                    guard.fail(t)
                }
            }

            else -> {
                val flag = DisposableFlag()
                observer.onSubscribe(flag)

                // If the observer disposed inside onSubscribe, the block never runs.
                if (!flag.disposed) {
                    val src = source as () -> Any?
                    val outcome = runCatching { src() }
                    // Disposal is checked again after the block, so a result produced after
                    // disposal is not delivered. At most one of onSuccess or onError is called,
                    // since the outcome is either a success or a failure.
                    if (outcome.isSuccess && !flag.disposed) {
                        observer.onSuccess(outcome.getOrNull())
                    }

                    val maybeError = outcome.exceptionOrNull()
                    if (maybeError != null && !flag.disposed) {
                        observer.onError(maybeError)
                    }
                }
            }
        }
    }
}
