/*
 * An immutable value holding one enabled flag, compared and hashed by that flag alone, with a
 * readable toString.
 */
package ui;

import strings.StringUtils;

public final class ButtonState {
    public final boolean enabled;

    public ButtonState(boolean z10) {
        this.enabled = z10;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ButtonState)) {
            return false;
        }
        return this.enabled == ((ButtonState) obj).enabled;
    }

    @Override
    public final int hashCode() {
        boolean z10 = this.enabled;
        if (z10) {
            return 1;
        }
        // This line is reached only when the flag is false, so hashCode is 1 for true and 0 for
        // false.
        return z10 ? 1 : 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("ButtonState(enabled=");
        return StringUtils.appendAndClose(sb2, this.enabled, ')');
    }
}
