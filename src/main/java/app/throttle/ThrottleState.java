/*
 * Mutable state a Throttler checks: delivery flag, timestamps, wait interval.
 */
package app.throttle;

public final class ThrottleState {
    public boolean delivered;
    public long lastUpdateTime;
    public long initialTime;
    public long waitInterval;

}
