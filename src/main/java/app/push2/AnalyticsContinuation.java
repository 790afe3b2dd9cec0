/*
 * Holds an analytics sender, event name, timestamp and values across a suspension. When resumed it
 * stores the incoming value and calls c again, with this continuation as the last argument.
 */
package app.push2;

import com.vk.push.common.analytics.AnalyticsSender;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspend state for ActionModeCallbackWrapper.c.
public final class AnalyticsContinuation extends ContinuationImpl {
    public AnalyticsSender sender;
    public String event;
    public Object result;
    public long timestamp;
    public Object value;
    public int stateFlags;
    public final ActionModeCallbackWrapper outer;

    public AnalyticsContinuation(ActionModeCallbackWrapper JavaClassHooks, ContinuationImpl completion) {
        super(completion);
        this.outer = JavaClassHooks;
    }

    public final Object invokeSuspend(Object obj) {
        // The resumed value goes into value, not into result, unlike the other continuations in
        // this package.
        this.value = obj;
        // Setting the top bit marks the resume, following the Kotlin suspend state-machine
        // convention, while the lower bits keep the label.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.outer.c(null, null, this);
    }
}
