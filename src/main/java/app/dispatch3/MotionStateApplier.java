/*
 * Holds a pending MotionLayout state (start and end state ids plus progress values) and pushes it
 * into the layout when applyState runs. Each field has an unset marker, -1 for the state ids and
 * NaN for the two floats, so callers fill in only what they need before calling applyState. Which
 * ids are set decides between animating toward an end state, setting a transition, or jumping to a
 * start state. When only a start state is given, the layout's constraint-state table picks a
 * matching variant and applies its constraint set directly. Progress is applied afterwards, and
 * the record is cleared only when targetProgress was set.
 */
package app.dispatch3;

import app.constraints.ConstraintSetApplier;
import app.constraints.ConstraintStateGroup;
import app.constraints.ConstraintStates;
import app.constraints.ConstraintVariant;

import android.util.Log;
import android.util.SparseArray;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public final class MotionStateApplier {
    public final MotionLayout motionLayout;
    /**
     * Progress to apply after any state change; NaN means the layout's progress is left alone.
     */
    public float progress;
    /**
     * Start and end constraint state ids, -1 meaning unset; which of the two are set selects the
     * branch taken in applyState.
     */
    public int startStateId;
    public int endStateId;
    /**
     * Second argument for the two-argument setProgress; while it is NaN the one-argument overload
     * is used instead and the record is not cleared.
     */
    public float targetProgress;

    public MotionStateApplier(MotionLayout motionLayout) {
        this.motionLayout = motionLayout;
        this.progress = Float.NaN;
        this.targetProgress = Float.NaN;
        this.startStateId = -1;
        this.endStateId = -1;
    }

    public final void applyState() {
        int i = this.startStateId;
        MotionLayout motionLayout = this.motionLayout;
        // With both ids unset no state work happens and only the progress handling below runs.
        if (i != -1 || this.endStateId != -1) {
            MotionState state = MotionState.SETUP;
            if (i == -1) {
                // Only an end state is set: animate from wherever the layout currently is toward
                // that state.
                motionLayout.transitionToState(this.endStateId);
            } else {
                int i10 = this.endStateId;
                if (i10 == -1) {
                    // Only a start state is set: jump straight to it with no end state, then
                    // resolve its constraints through the state table by hand.
                    motionLayout.setState(state);
                    motionLayout.mCurrentState = i;
                    motionLayout.mEndState = -1;
                    ConstraintStates constraintStates = motionLayout.mConstraintLayoutSpec;
                    if (constraintStates != null) {
                        // -1 is passed as both arguments to every matches call below, the same
                        // values the log line reports as the dimensions.
                        float f7 = -1;
                        int i11 = 0;
                        int i12 = constraintStates.currentStateId;
                        SparseArray sparseArray = (SparseArray) constraintStates.stateGroups;
                        ConstraintLayout constraintLayout = (ConstraintLayout) constraintStates.constraintLayout;
                        // The state differs from the one the table last applied, so pick the first
                        // variant in list order whose matches accepts the arguments, falling back
                        // to the group's defaultSet when none does. For example, with variants [A,
                        // B] where only B matches, the index is 1 and B's set is used; if neither
                        // matches, the index becomes -1 and defaultSet is used.
                        if (i12 != i) {
                            constraintStates.currentStateId = i;
                            ConstraintStateGroup constraintStateGroup = (ConstraintStateGroup) sparseArray.get(i);
                            while (true) {
                                ArrayList arrayList = constraintStateGroup.variants;
                                if (i11 >= arrayList.size()) {
                                    i11 = -1;
                                    break;
                                } else if (((ConstraintVariant) arrayList.get(i11)).matches(f7, f7)) {
                                    break;
                                } else {
                                    i11++;
                                }
                            }
                            ArrayList arrayList2 = constraintStateGroup.variants;
                            ConstraintSetApplier constraintSet = i11 == -1 ? constraintStateGroup.defaultSet : ((ConstraintVariant) arrayList2.get(i11)).constraintSet;
                            if (i11 != -1) {
                                int i13 = ((ConstraintVariant) arrayList2.get(i11)).variantId;
                            }
                            if (constraintSet != null) {
                                // The variant index is stored only when a set is actually applied,
                                // so a failed lookup keeps the previous index even though
                                // currentStateId was already updated above.
                                constraintStates.currentVariantIndex = i11;
                                constraintSet.applyTo(constraintLayout);
                                constraintLayout.setConstraintSet(null);
                                // requestLayout schedules the measure and layout pass in which the
                                // newly applied constraints take effect.
                                constraintLayout.requestLayout();
                            } else {
                                Log.v("ConstraintLayoutStates", "NO Constraint set found ! id=" + i + ", dim =-1.0, -1.0");
                            }
                        } else {
                            // Same state as last time: the variant search runs only when no
                            // variant is stored or the stored one no longer matches.
                            ConstraintStateGroup constraintStateGroup2 = i == -1 ? (ConstraintStateGroup) sparseArray.valueAt(0) : (ConstraintStateGroup) sparseArray.get(i12);
                            int i14 = constraintStates.currentVariantIndex;
                            if (i14 == -1 || !((ConstraintVariant) constraintStateGroup2.variants.get(i14)).matches(f7, f7)) {
                                while (true) {
                                    ArrayList arrayList3 = constraintStateGroup2.variants;
                                    if (i11 >= arrayList3.size()) {
                                        i11 = -1;
                                        break;
                                    } else if (((ConstraintVariant) arrayList3.get(i11)).matches(f7, f7)) {
                                        break;
                                    } else {
                                        i11++;
                                    }
                                }
                                // Unlike the state-change path there is no defaultSet fallback
                                // here, so a new index of -1 leaves both the constraints and the
                                // stored index unchanged.
                                if (constraintStates.currentVariantIndex != i11) {
                                    ArrayList arrayList4 = constraintStateGroup2.variants;
                                    ConstraintSetApplier constraintSet2 = i11 == -1 ? null : ((ConstraintVariant) arrayList4.get(i11)).constraintSet;
                                    if (i11 != -1) {
                                        int i15 = ((ConstraintVariant) arrayList4.get(i11)).variantId;
                                    }
                                    if (constraintSet2 != null) {
                                        constraintStates.currentVariantIndex = i11;
                                        constraintSet2.applyTo(constraintLayout);
                                        constraintLayout.setConstraintSet(null);
                                        constraintLayout.requestLayout();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Both ids are set: that pair becomes the layout's active transition.
                    motionLayout.setTransition(i, i10);
                }
            }
            // Runs after every branch above, so the layout is left in SETUP whenever any state id
            // was set.
            motionLayout.setState(state);
        }
        // A set targetProgress consumes the whole record: progress and target are applied together
        // and all four fields return to unset, so a following applyState call does nothing until
        // new values are stored.
        if (!Float.isNaN(this.targetProgress)) {
            motionLayout.setProgress(this.progress, this.targetProgress);
            this.progress = Float.NaN;
            this.targetProgress = Float.NaN;
            this.startStateId = -1;
            this.endStateId = -1;
            return;
        }
        // Progress alone is applied but kept, so each later call applies the same value again.
        if (!Float.isNaN(this.progress)) {
            motionLayout.setProgress(this.progress);
        }
    }
}
