/*
 * A callback contract taking one Object argument and returning an Object from invoke.
 */
package functions;

import kotlin.Function;

public interface Function1 extends Function {
    Object invoke(Object p1);
}
