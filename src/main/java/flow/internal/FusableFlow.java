package flow.internal;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.Flow;

/**
 * Flow that can produce a variant of itself for a given capacity and context.
 */
public interface FusableFlow extends Flow {
    Flow fuse(int capacity, CoroutineContext context);
}
