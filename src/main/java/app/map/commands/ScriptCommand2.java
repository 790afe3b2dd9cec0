/*
 * Adds no behaviour of its own: it hands the script text, execution mode and callback straight to
 * ScriptCommand.
 */
package app.map.commands;

import app.map.result.CommandResult;

import kotlin.jvm.functions.Function1;

public final class ScriptCommand2 extends app.map.commands.ScriptCommand {
    public ScriptCommand2(String JavaClassHooks, CommandResult executionMode, Function1 callback) {
        super(JavaClassHooks, executionMode, callback);
    }
}
