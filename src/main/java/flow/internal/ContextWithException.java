/*
 * Pairs a throwable with a coroutine context while behaving exactly like that context, since get,
 * fold, plus and minusKey all forward to the delegate. Code holding this object can read cause.
 * plus and minusKey return the delegate's results without rewrapping them, so a derived context
 * does not carry this cause.
 */
package flow.internal;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine context that delegates every operation to another context and carries a throwable.
 */
public final class ContextWithException implements CoroutineContext {
    public final Throwable cause;
    public final CoroutineContext delegate;

    public ContextWithException(CoroutineContext delegate,
                                Throwable cause) {
        super();
        this.cause = cause;
        this.delegate = delegate;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return delegate.get(key);
    }

    @Override
    public <R> R fold(R initial,
            Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return delegate.plus(context);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return delegate.minusKey(key);
    }
}
