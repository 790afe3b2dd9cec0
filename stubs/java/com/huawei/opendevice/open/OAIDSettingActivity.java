// Stand-in for Huawei HMS Ads (OAID settings screen of com.huawei.opendevice.open): not served by any
// registry. Only what the project's code calls: the activity itself, as a Context.
package com.huawei.opendevice.open;

import android.app.Activity;

public class OAIDSettingActivity extends Activity
{
}
