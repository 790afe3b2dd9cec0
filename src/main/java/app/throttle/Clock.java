/*
 * One method returning whole seconds, so callers compare second counts.
 */
package app.throttle;

/**
 * The time that the throttling of the utility service counts in, in whole seconds.
 */
public interface Clock {
    long currentTimeSeconds();
}
