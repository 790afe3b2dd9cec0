// Stand-in for Huawei HMS Ads (the web page screen of com.huawei.opendevice.open): not served by any
// registry. A plain activity: it keeps the page's load progress that its web client reports.
package com.huawei.opendevice.open;

import android.app.Activity;

public class BaseWebActivity extends Activity
{
	/** The page's load progress, 0 to 100. */
	public int progress;

	/** The web client reports the page's load progress. */
	public void a(int progress)
	{
		this.progress = progress;
	}
}
