package ui;

import commands.CommandResult;

/**
 * Shared singleton result; compare by identity because no instance state exists.
 */
public final class EnabledState extends CommandResult {
    public static final EnabledState INSTANCE = new EnabledState();
}
