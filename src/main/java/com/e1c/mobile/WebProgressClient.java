/*
 * Reports a finished load a second way, from the progress value instead of a visible-commit
 * callback.
 */
package com.e1c.mobile;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of a UIWeb: when a load reaches full progress while the view still counts as
 * loading, the load is reported finished, so the view hidden by loadUrl is shown even when no
 * commit-visible callback arrives.
 */
public final class WebProgressClient extends WebChromeClient {
    public final UIWeb view;

    public WebProgressClient(UIWeb view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        // Progress reaching 100 while the view no longer counts as loading does nothing.
        if (newProgress == 100 && view.loading) {
            UIWeb.onLoadFinished(view, webView.getUrl());
        }
    }
}
