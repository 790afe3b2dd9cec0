/*
 * The only state is the final kind; the class adds no behaviour to CommandResult.
 */
package app.map.script;

import app.map.result.CommandResult;

/**
 * The way a script command runs, told by its kind (0 to 4 as the commands give it).
 */
public final class JsExecutionMode extends CommandResult {
    public final int kind;

    public JsExecutionMode(int kind) {
        this.kind = kind;
    }
}
