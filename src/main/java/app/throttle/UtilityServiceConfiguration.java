/*
 * Value holding two configuration timestamps, the initial one and the last update, which
 * UtilityServiceController copies into the state of each registered throttler. Equality and
 * hashing use both fields.
 */
package app.throttle;

import strings.StringUtils;

public final class UtilityServiceConfiguration {
    public UtilityServiceConfiguration(long initialConfigTime, long lastUpdateConfigTime) {
        this.initialConfigTime = initialConfigTime;
        this.lastUpdateConfigTime = lastUpdateConfigTime;
    }

    @Override
    public final boolean equals(Object obj) {
        // Identity short-circuits to true; otherwise only another UtilityServiceConfiguration with
        // both timestamps equal matches.
        if (this != obj) {
            if (obj instanceof UtilityServiceConfiguration) {
                UtilityServiceConfiguration p = (UtilityServiceConfiguration) obj;
                return this.initialConfigTime == p.initialConfigTime && this.lastUpdateConfigTime == p.lastUpdateConfigTime;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines both timestamps with the factor 31, so equal objects always get equal hashes.
        return Long.hashCode(this.initialConfigTime) * 31 + Long.hashCode(this.lastUpdateConfigTime);
    }

    @Override
    public final String toString() {
        return StringUtils.appendAndBuild(new StringBuilder("UtilityServiceConfiguration(initialConfigTime=").append(this.initialConfigTime)
                .append(", lastUpdateConfigTime="), this.lastUpdateConfigTime, ")");
    }

    public final long initialConfigTime;
    public final long lastUpdateConfigTime;
}
