/*
 * A SerializationException subclass whose Int constructor builds its message from the index, so 3
 * gives "An unknown field for index 3".
 */
package app.reporting

open class UnknownFieldException : kotlinx.serialization.SerializationException {
    constructor(str: String?) : super(str)
    constructor(i: Int) : super("An unknown field for index $i")
    constructor(str: String?, cause: Throwable?) : super(str, cause)
}
