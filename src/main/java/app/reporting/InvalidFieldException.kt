/*
 * Both constructors pass only the string to UnknownFieldException; flags is not stored.
 */
package app.reporting

class InvalidFieldException : UnknownFieldException {
    constructor(message: String) : super(message)
    constructor(str: String?, flags: Int) : super(str)
}
