/*
 * Wraps an int state with value equality. hashCode is ArrayUtils.d of the state times 31, and
 * toString names the state via AudioStateNames.y and always reports isLongPolling=false.
 */
package app.state2;

import app.basestate.StateBase;

import app.audio.AudioStateNames;

import app.text.StringUtils;

import app.util.ArrayUtils;

public final class DeeplinkResultState extends StateBase {
    public final int state;

    public DeeplinkResultState(int state) {
        // StringUtils.n is run on the state with the label "state" before the field is assigned.
        StringUtils.n(state, "state");
        this.state = state;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeeplinkResultState)) {
            return false;
        }
        // Only the state int is compared, which keeps equals consistent with hashCode, since that
        // also depends on the state alone.
        return this.state == ((DeeplinkResultState) obj).state;
    }

    public final int hashCode() {
        return ArrayUtils.d(this.state) * 31;
    }

    public final String toString() {
        return "WithDeeplinkResultState(state=" + AudioStateNames.y(this.state) + ", isLongPolling=false)";
    }
}
