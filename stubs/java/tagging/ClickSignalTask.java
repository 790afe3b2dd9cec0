package tagging;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.internal.ads.h4_2;

/**
 * Plain stand-in for the ads SDK's tagging bridge of an ad's web view (the ad service itself can't
 * be had): what a recorded click needs, the ad's context and web view, the two providers that add
 * the click signal to a URL, and the callback that gets the URL.
 */
public final class ClickSignalTask
{
	/** Adds the click signal to an ad's click URL. */
	public interface SignalProvider
	{
		Uri a(Uri url, Context context, View view, Activity activity) throws h4_2;
	}

	/** Gets the click URL, with the extras that go with it (may be null). */
	public interface ClickCallback
	{
		void a(String url, Bundle extras);
	}

	public final Context context;

	public final WebView webView;

	public final SignalProvider signalProvider;

	public final SignalProvider clickSignalProvider;

	public final ClickCallback callback;

	public ClickSignalTask(Context context, WebView webView, SignalProvider signalProvider,
		SignalProvider clickSignalProvider, ClickCallback callback)
	{
		this.context = context;
		this.webView = webView;
		this.signalProvider = signalProvider;
		this.clickSignalProvider = clickSignalProvider;
		this.callback = callback;
	}
}
