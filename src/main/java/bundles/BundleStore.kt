/*
 * LinkedBlockingQueue is unbounded and thread-safe: put never blocks, and take waits until a
 * bundle arrives.
 */
package bundles

import android.os.Bundle
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

/**
 * Hands bundles from the thread that makes them to the one that waits for them, in order.
 */
class BundleStore
{
    val store: BlockingQueue<Bundle> = LinkedBlockingQueue()
}
