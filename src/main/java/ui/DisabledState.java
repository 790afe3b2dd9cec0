package ui;

import commands.CommandResult;

/**
 * Shared singleton result; compare by identity because no instance state exists.
 */
public final class DisabledState extends CommandResult {
    public static final DisabledState INSTANCE = new DisabledState();
}
