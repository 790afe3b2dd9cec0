/*
 * Runnable bound to an OAIDMoreSettingActivity. Kind 0 sends an openOaidSettings statistics
 * request through the activity's b0, then passes an IndexedTask wrapping this object to dn.a. Any
 * other kind reads isLimitTrackingForShow and passes a kind-0 DeferredActionRunnable holding the
 * result to dn.a.
 */
package app.callbacks;

import com.huawei.openalliance.ad.ppskit.beans.client.ApiStatisticsReq;
import com.huawei.openalliance.ad.ppskit.lw;
import com.huawei.openalliance.ad.ppskit.utils.dn;
import com.huawei.opendevice.open.OAIDMoreSettingActivity;

import tasks.IndexedTask;

public final class SettingsStatisticsTask implements Runnable {
    public final OAIDMoreSettingActivity activity;
    public final int kind;

    public SettingsStatisticsTask(OAIDMoreSettingActivity oAIDMoreSettingActivity, int i) {
        this.kind = i;
        this.activity = oAIDMoreSettingActivity;
    }

    @Override
    public final void run() {
        OAIDMoreSettingActivity settingActivity = this.activity;
        switch (this.kind) {
            case 0:
                try {
                    ApiStatisticsReq apiStatisticsReq = new ApiStatisticsReq();
                    apiStatisticsReq.b("openOaidSettings");
                    apiStatisticsReq.a("ppskit");
                    apiStatisticsReq.a(System.currentTimeMillis());
                    // If getOaid throws, the Throwable catch takes over, so nothing reaches b0 and
                    // no IndexedTask is created.
                    apiStatisticsReq.e(OaidAccess.getOaid(settingActivity));
                    settingActivity.b0.a(5, apiStatisticsReq);
                    // The same request object goes to b0 under both 5 and 6 before b0.a() is
                    // called.
                    settingActivity.b0.a(6, apiStatisticsReq);
                    settingActivity.b0.a();
                    dn.a(new IndexedTask(17, this));
                    return;
                } catch (Throwable unused) {
                    lw.d("OAIDMoreSettingActivity", "reportOpenOaidSettings meets exception");
                    return;
                }
            default:
                boolean limitTracking = OaidAccess.isLimitTrackingForShow(settingActivity);
                // Kind 0 of DeferredActionRunnable later sets the d0 switch to this value and
                // calls e0's a(true).
                dn.a(new DeferredActionRunnable(this, limitTracking, 0));
                return;
        }
    }
}
