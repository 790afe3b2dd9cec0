// Stand-in for the Huawei HMS Core API (com.huawei.hms.api), which no registry serves: the status of a
// call that needs the user, with the screen that asks them.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Intent;

public class Status
{
	private final Intent resolution;

	public Status(Intent resolution)
	{
		this.resolution = resolution;
	}

	/** Opens the screen that asks the user; its answer comes back to the activity's onActivityResult. */
	public void startResolutionForResult(Activity activity, int requestCode)
	{
		activity.startActivityForResult(resolution, requestCode);
	}
}
