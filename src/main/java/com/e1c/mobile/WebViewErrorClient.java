/*
 * Handles navigation and load errors for the host UIWeb object. URL loads that reach
 * shouldOverrideUrlLoading are not performed by the WebView but reported to the host, and a page
 * becoming visible is reported as finished. Selected error codes during a main-frame load are
 * absorbed and replaced by a generated retry page written into the current document, and the
 * host's pendingLoad flag allows one such page until a page finishes or a new navigation starts.
 * Any other error goes to the default WebViewClient handling.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;
import java.util.Objects;

public final class WebViewErrorClient extends WebViewClient {
    public final UIWeb this$0;

    public WebViewErrorClient(UIWeb webUI) {
        this.this$0 = webUI;
    }

    private static String jsStringEncode(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns false when the error is absorbed and true when the caller should pass it to the
     * default handler. An error is absorbed only while the host is loading and the code is -6, -8,
     * or -2 from a host that is not local.
     */
    public final boolean handleErrorCode(int i10, String str) {
        if (this.this$0.loading && ((i10 == -2 && !this.this$0.isLocalHost) || i10 == -6 || i10 == -8)) {
            // The error page is written only once per failed load.
            if (!this.this$0.pendingLoad) {
                String NativeLoadString = Utils.NativeLoadString("IDS_WEBVIEW_BTN_RETRY");
                String NativeLoadString2 = Utils.NativeLoadString("IDS_WEBVIEW_CONNECTION_ERROR");
                String NativeLoadString3 = Utils.NativeLoadString("IDS_WEBVIEW_ERROR_DETAILS");
                String NativeLoadString4 = Utils.NativeLoadString("IDS_WEBVIEW_FAILED_URL");
                // String.valueOf turns a null URL into the text null, so neither encoder sees
                // null.
                String failedUrl = String.valueOf(str);
                String urlForScript = jsStringEncode(failedUrl);
                // The same URL is encoded twice: once for the script's double-quoted string and
                // once for the visible HTML.
                String urlForHtml = TextUtils.htmlEncode(failedUrl);
                StringBuilder sb2 = new StringBuilder();
                sb2.append("<html>");
                sb2.append("<head>");
                sb2.append("<meta content=\"width=device-width, minimum-scale=1.0\" name=\"viewport\" />");
                sb2.append("<style>.btn-link {background:none!important;border:none;padding:0!important;color:#069;text-decoration:underline;}");
                sb2.append(" .btn-primary {background-color: #fce851;border-color: #fce851;color: black;}");
                sb2.append(" .btn-primary:active {color: #fff;background-color: #007bff;border-color: #007bff;}");
                sb2.append(" .btn {display: inline-block;font-weight: 400;text-align: center;white-space: nowrap;vertical-align: middle;user-select: none;border: 1px solid transparent;padding: .375rem .75rem;font-size: 1rem;line-height: 1.5;border-radius: .25rem;transition: color .15s ease-in-out,background-color .15s ease-in-out,border-color .15s ease-in-out,box-shadow .15s ease-in-out;text-decoration: none !important;}</style>");
                // reload_page acts only once the document is complete, disables the button to
                // block repeat clicks, and then navigates to the failed URL.
                sb2.append("<script language=\"javascript\">function toggle_visibility() {var failed_url=document.getElementById(\"failed_url\");failed_url.style.display=\"block\";var details=document.getElementById(\"details\");details.style.display=\"none\";} function reload_page() {if (document.readyState == \"complete\") {var reload_btn=document.getElementById(\"reload_btn\");reload_btn.disabled=true;window.location.href=\"" + urlForScript + "\";}}</script>");
                sb2.append("</head>");
                sb2.append("<body><div align=\"center\" style=\"color:black;overflow-wrap:break-word;font-size:1rem;font-family: -apple-system,BlinkMacSystemFont,\"Segoe UI\",Roboto,\"Helvetica Neue\",Arial,sans-serif,\"Apple Color Emoji\",\"Segoe UI Emoji\",\"Segoe UI Symbol\";\">");
                sb2.append("<br>" + NativeLoadString2 + "<br><br>");
                sb2.append("<input type=\"button\" class=\"btn-link\" style=\"display:block\" id=\"details\" onclick=\"toggle_visibility()\" value=\"" + NativeLoadString3 + "\" />");
                sb2.append("<div id=\"failed_url\" style=\"display:none\">" + NativeLoadString4 + " <br><b>" + urlForHtml + "</b></div>");
                sb2.append("<br><br>");
                sb2.append("<input id=\"reload_btn\" type=\"button\" class=\"btn btn-primary\" onclick=\"reload_page()\" value=\"" + NativeLoadString + "\"/>");
                sb2.append("</div></body></html>");
                String sb3 = sb2.toString();
                // Escape the page for the single-quoted JavaScript string below.
                String escaped = sb3.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                // This flag is set before the script runs; onPageFinished and
                // shouldOverrideUrlLoading clear it again.
                this.this$0.pendingLoad = true;
                this.this$0.runJSScript("document.open();document.write('" + escaped + "');document.close();", false);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onPageCommitVisible(WebView webView, String str) {
        // Reports the load as finished as soon as the new page becomes visible, not at
        // onPageFinished.
        UIWeb.onLoadFinished(this.this$0, str);
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        this.this$0.pendingLoad = false;
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
    }

    @Override
    public void onReceivedError(WebView webView, int i10, String str, String str2) {
        if (handleErrorCode(i10, str2)) {
            super.onReceivedError(webView, i10, str, str2);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Returning true means the WebView itself never loads this URL, and the host learns of it
        // through onLoadStarting with its native view. Clearing pendingLoad lets a failure of the
        // new load write a fresh error page.
        this.this$0.pendingLoad = false;
        UIWeb.onLoadStarting(this.this$0.nativeView, str);
        return true;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Objects.toString(webResourceError.getDescription());
        // This overload covers errors from subresources too, so only main-frame errors pass
        // through the loading filter.
        if (!webResourceRequest.isForMainFrame() || handleErrorCode(webResourceError.getErrorCode(), webResourceRequest.getUrl().toString())) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }
}
