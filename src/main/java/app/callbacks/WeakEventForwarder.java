/*
 * Forwards dispatchEvent to a BaseWebActivity held through a WeakReference, so this forwarder does
 * not keep the activity reachable. Once the reference is cleared, calls are silently dropped. The
 * activity is cast to AnalyticsEvent at each call.
 */
package app.callbacks;

import com.huawei.opendevice.open.BaseWebActivity;

import java.lang.ref.WeakReference;

public final class WeakEventForwarder implements AnalyticsEvent {
    public final WeakReference<BaseWebActivity> target;

    public WeakEventForwarder(BaseWebActivity baseWebActivity) {
        this.target = new WeakReference<>(baseWebActivity);
    }

    @Override
    public final void dispatchEvent(ZeroCallback zeroCallback) {
        AnalyticsEvent analyticsEvent = (AnalyticsEvent) this.target.get();
        if (analyticsEvent != null) {
            analyticsEvent.dispatchEvent(zeroCallback);
        }
    }
}
