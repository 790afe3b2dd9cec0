package commands;

/**
 * The outcome of a command: its enabled or disabled state.
 */
public abstract class CommandResult {
}
