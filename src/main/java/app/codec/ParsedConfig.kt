package app.codec

/**
 * A parsed remote config: the packages it names and its enabled and force flags.
 */
class ParsedConfig(val packageNames: List<String>, val isEnabled: Boolean, val isForce: Boolean)
