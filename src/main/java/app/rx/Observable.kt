/*
 * Subclasses do the work inside subscribe, once for each observer passed.
 */
package app.rx

/**
 * A source of one value or one error, produced for each [Observer] that subscribes.
 */
abstract class Observable {
    abstract fun subscribe(observer: Observer)
}
