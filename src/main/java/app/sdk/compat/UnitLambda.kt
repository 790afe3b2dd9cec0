/*
 * Function from Unit to Unit that ignores its argument and does nothing.
 */
package app.sdk.compat

/**
 * Лямбда-обёртка над функцией: Unit → Unit.
 */
internal object UnitLambda : (Unit) -> Unit {
    override fun invoke(p1: Unit) {}
}
