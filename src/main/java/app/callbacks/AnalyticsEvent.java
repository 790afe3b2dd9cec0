/*
 * Declares dispatchEvent, which takes a ZeroCallback and returns nothing.
 */
package app.callbacks;

public interface AnalyticsEvent {
    void dispatchEvent(ZeroCallback zeroCallback);
}
