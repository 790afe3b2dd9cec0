package util.random

import random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Specialized random number generator that delivers a random value using
 * an instance of [ThreadLocalRandom].
 */
class ThreadLocalRandomProvider : RandomProvider() {

    /**
     * ThreadLocalRandom.current() returns the calling thread's generator, so the result should not
     * be shared across threads.
     */
    override fun provideRandom(): Random = ThreadLocalRandom.current()
}
