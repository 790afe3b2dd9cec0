/*
 * Holds the suspended state of DeviceIdRepositoryImpl's device-id generation: the repository, one
 * saved string, the step label and the last result, so the generation can continue through this
 * object.
 */
package app.deviceid;

import com.vk.push.core.deviceid.DeviceIdRepositoryImpl;
import coroutines.Continuation;
import suspend.ContinuationImpl;

public final class GenerateDeviceIdContinuation extends ContinuationImpl {
    public String L$0;
    public int label;
    public Object result;
    public final DeviceIdRepositoryImpl this$0;

    public GenerateDeviceIdContinuation(DeviceIdRepositoryImpl deviceIdRepositoryImpl, Continuation continuation) {
        super(continuation);
        this.this$0 = deviceIdRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit of label keeps the saved step in the lower bits while the re-entered
        // call receives this continuation.
        this.label |= Integer.MIN_VALUE;
        return DeviceIdRepositoryImpl._access$generateDeviceId(this.this$0, this);
    }
}
