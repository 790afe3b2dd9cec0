/*
 * Carries the state for resuming a suspending call on a PreferenceDataStoreMigration, with slots
 * for a context, a migration and the last result. invokeSuspend records the result and calls the
 * static method a with this continuation and a null argument.
 */
package migration;

import continuations.ContinuationImpl;
import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import lang.Result;

import android.content.Context;

import com.vk.push.core.filedatastore.migration.PreferenceDataStoreMigration;

public final class MigrateDataStoreContinuation extends ContinuationImpl {
    public Context context;
    public PreferenceDataStoreMigration savedMigration;
    public Object result;
    public int label;
    public final PreferenceDataStoreMigration this$0;

    public MigrateDataStoreContinuation(PreferenceDataStoreMigration preferenceDataStoreMigration, Continuation continuation) {
        super(continuation);
        this.this$0 = preferenceDataStoreMigration;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object a10 = PreferenceDataStoreMigration.a(this.this$0, null, this);
        // The suspension marker is passed up as is, so the caller stays suspended. Only a
        // completed value is wrapped in Result.
        if (a10 == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return a10;
        }
        return new Result(a10);
    }
}
