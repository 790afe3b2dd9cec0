/*
 * Abstract source of a java.util.Random; subclasses choose which instance each call returns.
 */
package random

import java.util.Random

/**
 * Gives the random number generator that its users draw from.
 */
abstract class RandomProvider {
    abstract fun provideRandom(): Random
}
