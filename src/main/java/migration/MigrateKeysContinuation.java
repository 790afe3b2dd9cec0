/*
 * Carries the state for resuming migrate_gIAlu_s on a by-key preference migration. There are slots
 * for a context, a migration, two intermediate values and the last result, none of which
 * invokeSuspend fills except result. Resuming re-enters migrate_gIAlu_s with this continuation.
 */
package migration;

import continuations.ContinuationImpl;
import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import lang.Result;

import android.content.Context;

import com.vk.push.core.filedatastore.migration.PreferenceDataStoreByKeyMigration;

public final class MigrateKeysContinuation extends ContinuationImpl {
    public Context context;
    public PreferenceDataStoreByKeyMigration savedMigration;
    public Object first;
    public Object second;
    public Object result;
    public int label;
    public final PreferenceDataStoreByKeyMigration this$0;

    public MigrateKeysContinuation(PreferenceDataStoreByKeyMigration preferenceDataStoreByKeyMigration, Continuation continuation) {
        super(continuation);
        this.this$0 = preferenceDataStoreByKeyMigration;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object migrate_gIAlu_s = this.this$0.migrate_gIAlu_s(null, this);
        // A suspension marker is returned unchanged so the caller stays suspended; any completed
        // value is wrapped in a new Result.
        if (migrate_gIAlu_s == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return migrate_gIAlu_s;
        }
        return new Result(migrate_gIAlu_s);
    }
}
