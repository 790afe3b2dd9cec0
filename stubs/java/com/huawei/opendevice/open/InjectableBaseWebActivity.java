// Stand-in for Huawei HMS Ads (the web page screen of com.huawei.opendevice.open that injects its
// script): not served by any registry. A plain activity: it notes that the page's script loaded.
package com.huawei.opendevice.open;

public class InjectableBaseWebActivity extends BaseWebActivity
{
	/** Whether the page said that its script loaded. */
	public volatile boolean scriptLoaded;

	/** The page's script has loaded. */
	public void P()
	{
		scriptLoaded = true;
	}
}
