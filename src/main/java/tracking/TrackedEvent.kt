package tracking

/**
 * An analytics event of the payment screens.
 */
abstract class TrackedEvent
