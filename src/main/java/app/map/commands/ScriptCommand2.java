package app.map.commands;

import app.map.result.CommandResult;

import functions.l_2;

public final class ScriptCommand2 extends app.map.commands.ScriptCommand {
    /**
     * Passes every argument unchanged to ScriptCommand.
     */
    public ScriptCommand2(String JavaClassHooks, CommandResult executionMode, l_2 callback) {
        super(JavaClassHooks, executionMode, callback);
    }
}
