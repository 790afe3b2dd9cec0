package app.map.result;

/**
 * How the map's web page runs a script command.
 */
public abstract class CommandResult {
}
