/*
 * An empty marker interface extending kotlin.Function that declares no methods of its own.
 */
package functions;

import kotlin.Function;

public interface SuspendMarkerR extends Function {
}
