/*
 * Holds the resume state for the suspending hasKeys call of a by-key preference migration: the
 * last result delivered and a label for the callee's state machine.
 */
package migration;

import continuations.ContinuationImpl;
import coroutines.Continuation;

import com.vk.push.core.filedatastore.migration.PreferenceDataStoreByKeyMigration;

public final class HasKeysContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final PreferenceDataStoreByKeyMigration this$0;

    public HasKeysContinuation(PreferenceDataStoreByKeyMigration preferenceDataStoreByKeyMigration, Continuation continuation) {
        super(continuation);
        this.this$0 = preferenceDataStoreByKeyMigration;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before re-entering, as Kotlin continuations do to flag a
        // resume. The argument is passed as null.
        this.label |= Integer.MIN_VALUE;
        return PreferenceDataStoreByKeyMigration.access$hasKeys(this.this$0, null, this);
    }
}
