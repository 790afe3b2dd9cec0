/*
 * Immutable value holding a gravity and four margins; equality, hashing and the text form are all
 * derived from these five ints.
 */
package app.watermark;

public final class WatermarkParams {
    public final int gravity;
    public final int marginBottom;
    public final int marginLeft;
    public final int marginRight;
    public final int marginTop;

    /**
     * Arguments run left, top, right, bottom, which differs from the field declaration order, so
     * positional callers must follow this signature.
     */
    public WatermarkParams(int gravity, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        this.gravity = gravity;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WatermarkParams)) {
            return false;
        }
        WatermarkParams watermarkParams = (WatermarkParams) obj;
        // Fields are compared in constructor order, and the first mismatch returns false.
        if ( this.gravity != watermarkParams.gravity ) {
            return false;
        }
        if (this.marginLeft != watermarkParams.marginLeft) {
            return false;
        }
        if (this.marginTop != watermarkParams.marginTop) {
            return false;
        }
        if (this.marginRight != watermarkParams.marginRight) {
            return false;
        }
        return this.marginBottom == watermarkParams.marginBottom;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in constructor order with multiplier 31: gravity 1 and margins 2, 3, 4,
        // 5 give 986115. Large values overflow and wrap silently, which still yields a usable
        // hash.
        return (((((((this.gravity * 31) + this.marginLeft) * 31) + this.marginTop) * 31) + this.marginRight) * 31) + this.marginBottom;
    }

    @Override
    public final String toString() {
        return "WatermarkParams(gravity=" + this.gravity + ", marginLeft=" + this.marginLeft + ", marginTop=" + this.marginTop + ", marginRight=" + this.marginRight + ", marginBottom=" + this.marginBottom + ")";
    }
}
