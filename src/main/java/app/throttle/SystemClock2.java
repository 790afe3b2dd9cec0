/*
 * Wall-clock time in whole seconds, e.g. 1999 ms gives 1.
 */
package app.throttle;

public final class SystemClock2 implements Clock {
    @Override
    public final long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
