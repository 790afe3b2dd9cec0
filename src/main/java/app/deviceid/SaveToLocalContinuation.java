/*
 * Holds resume state for DeviceIdRepositoryImpl's local save step: the repository, one extra saved
 * object, the step label and the last result. On resume it stores the result, flags the label and
 * calls the save again.
 */
package app.deviceid;

import com.vk.push.core.deviceid.DeviceIdRepositoryImpl;
import coroutines.Continuation;
import suspend.ContinuationImpl;

public final class SaveToLocalContinuation extends ContinuationImpl {
    public DeviceIdRepositoryImpl L$0;
    public Object L$1;
    public int label;
    public Object result;
    public final DeviceIdRepositoryImpl this$0;

    public SaveToLocalContinuation(DeviceIdRepositoryImpl deviceIdRepositoryImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = deviceIdRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The save is re-entered with null as its second argument and this continuation as its
        // third.
        return DeviceIdRepositoryImpl._access$saveToLocal(this.this$0, null, this);
    }
}
