/*
 * Callback that takes a string and a continuation and returns an object.
 */
package coroutines.invoke;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public interface SuspendStringFunction {
    Object invoke(String value, ContinuationImpl continuation);
}
