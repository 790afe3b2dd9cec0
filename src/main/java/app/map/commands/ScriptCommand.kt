/*
 * Holds a command's script text, its result callback and an optional function.
 */
package app.map.commands

import app.map.result.CommandResult

abstract class ScriptCommand(
    val script: String,
    val callback: CommandResult,
    function: Function1<*, *>?,
) {
    val function: Function1<*, *>? = function
}
