/*
 * Pairs an optional name with a required string value, as a subclass of ActionModeCallbackWrapper.
 */
package app.jallerix

data class StringParam(val name: String?, val value: String) : ActionModeCallbackWrapper()
