/*
 * WebChromeClient bound to one BaseWebActivity. It passes each JavaScript console message to lw.a,
 * but only when lw.a() returns true. It hands every progress value to the activity's a(int) before
 * the default handling runs.
 */
package app.callbacks;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.huawei.openalliance.ad.ppskit.lw;
import com.huawei.opendevice.open.BaseWebActivity;

public final class ActivityWebChromeClient extends WebChromeClient {
    public final BaseWebActivity activity;

    public ActivityWebChromeClient(BaseWebActivity baseWebActivity) {
        this.activity = baseWebActivity;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The console text is read and passed on only under this check, and the superclass result
        // is returned in both cases.
        if (lw.a()) {
            lw.a("BaseWebActivity", "logFromJs: %s", consoleMessage.message());
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public final void onProgressChanged(WebView webView, int i) {
        // The activity receives the progress value before the superclass sees the same call.
        this.activity.a(i);
        super.onProgressChanged(webView, i);
    }
}
