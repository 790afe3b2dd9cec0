/*
 * Saves an analytics sender, the result and the label for PushRegistrar's static a. On resume it
 * passes the outer registrar and this continuation back into that method.
 */
package app.push2;

import com.vk.push.common.analytics.AnalyticsSender;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspend state for PushRegistrar.a.
public final class SuspendAnalyticsContinuation extends ContinuationImpl {
    public AnalyticsSender sender;
    public Object result;
    public int stateFlags;
    public PushRegistrar owner;
    public final PushRegistrar outer;

    public SuspendAnalyticsContinuation(PushRegistrar JavaClassHooks, ContinuationImpl completion) {
        super(completion);
        this.outer = JavaClassHooks;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit marks a resume under the Kotlin state-machine convention, and the
        // lower bits keep the label.
        this.stateFlags |= Integer.MIN_VALUE;
        return PushRegistrar.a(this.outer, this);
    }
}
