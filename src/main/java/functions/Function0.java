/*
 * A callback contract with no arguments whose invoke returns an Object.
 */
package functions;

import kotlin.Function;

public interface Function0 extends Function {
    Object invoke();
}
