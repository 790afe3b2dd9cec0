/*
 * Gives page JavaScript one bridged method, which forwards its call to the held activity's P
 * method.
 */
package app.callbacks;

import android.webkit.JavascriptInterface;

import com.huawei.opendevice.open.InjectableBaseWebActivity;

/**
 * JS脚本桥
 *
 */

public final class JsScriptBridge {

    /**
     * base activity
     */
    public InjectableBaseWebActivity activity;

    /**
     * The activity must be assigned before the page calls this method, or the call fails with a
     * null dereference.
     */
    @JavascriptInterface
    public void notifyScriptLoaded() {
        activity.P();
    }
}
