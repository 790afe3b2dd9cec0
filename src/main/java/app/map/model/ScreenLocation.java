/*
 * Immutable x/y screen coordinate pair with value equality.
 */
package app.map.model;

public final class ScreenLocation {
    public final double x;
    public final double y;

    public ScreenLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScreenLocation)) {
            return false;
        }
        ScreenLocation screenLocation = (ScreenLocation) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Double.compare(this.x, screenLocation.x) == 0 && Double.compare(this.y, screenLocation.y) == 0;
    }

    @Override
    public final int hashCode() {
        // Example: (0.0, 0.0) hashes to 0. Equal pairs give equal hashes because both this method
        // and equals work from the same double bit patterns.
        return (Double.hashCode(this.x) * 31) + Double.hashCode(this.y);
    }

    @Override
    public final String toString() {
        // For (1.5, 2.0) this gives ScreenLocation(x=1.5, y=2.0).
        return "ScreenLocation(x=" + this.x + ", y=" + this.y + ")";
    }
}
