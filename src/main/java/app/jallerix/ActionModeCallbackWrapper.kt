package app.jallerix

/**
 * A parameter sent with an analytics event of the payment screens.
 */
abstract class ActionModeCallbackWrapper
