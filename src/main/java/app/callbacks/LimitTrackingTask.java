/*
 * Runnable bound to an OAIDSettingActivity. Kind 0 works out whether limit tracking should be
 * shown and passes the result to dn.a inside a kind-1 DeferredActionRunnable. Any other kind
 * builds an openOaidSettings ApiStatisticsReq and passes it to the activity's b0. The shown value
 * comes from one of three sources, picked by the activity's Z flag and by dh.l: the PpsOaidManager
 * instance, a content provider query, or a per-package value from af.
 */
package app.callbacks;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.openalliance.ad.ppskit.beans.client.ApiStatisticsReq;
import com.huawei.openalliance.ad.ppskit.handlers.af;
import com.huawei.openalliance.ad.ppskit.lw;
import com.huawei.openalliance.ad.ppskit.utils.ay;
import com.huawei.openalliance.ad.ppskit.utils.dh;
import com.huawei.openalliance.ad.ppskit.utils.dn;
import com.huawei.openalliance.ad.ppskit.xs;
import com.huawei.opendevice.open.OAIDSettingActivity;
import com.huawei.opendevice.open.PpsOaidManager;

public final class LimitTrackingTask implements Runnable {
    public final OAIDSettingActivity activity;
    public final int kind;

    public LimitTrackingTask(OAIDSettingActivity oAIDSettingActivity, int i) {
        this.kind = i;
        this.activity = oAIDSettingActivity;
    }

    @Override
    public final void run() {
        OAIDSettingActivity settingActivity = this.activity;
        switch (this.kind) {
            case 0:
                boolean limitTrackingForShow;
                // With Z set, dh.l chooses between the PpsOaidManager instance and the provider
                // query. With Z clear, the af value is used.
                if (settingActivity.Z) {
                    int accessState = OaidAccess.initState;
                    if (dh.l(settingActivity)) {
                        limitTrackingForShow = PpsOaidManager.getInstance(settingActivity).isLimitTrackingForShow();
                    } else {
                        // Query the provider; an invalid uri counts as limited, a failed query as not limited.
                        Cursor cursor = null;
                        try {
                            Uri uri = dh.f(settingActivity, "/oaid_show_state");
                            if (!ay.a(settingActivity, uri)) {
                                lw.c("OaidAccessUtil", "provider uri invalid.");
                                limitTrackingForShow = true;
                            } else {
                                cursor = settingActivity.getContentResolver().query(uri, null, null, null, null);
                                // A null or empty cursor means not limited. Otherwise the first
                                // row's limit_track string must equal "true" exactly, because the
                                // comparison is case-sensitive, so "TRUE" or "1" also mean not
                                // limited.
                                if (cursor != null && cursor.moveToFirst()) {
                                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow("limit_track");
                                    limitTrackingForShow = TextUtils.equals(Boolean.TRUE.toString(), cursor.getString(columnIndexOrThrow));
                                } else {
                                    limitTrackingForShow = false;
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            // getColumnIndexOrThrow raises this when the limit_track column is
                            // absent, and the result becomes not limited.
                            lw.c("OaidAccessUtil", "isLimitTrackingForShow IllegalArgumentException");
                            limitTrackingForShow = false;
                        } catch (Exception e) {
                            lw.c("OaidAccessUtil", "isLimitTrackingForShow ".concat(e.getClass().getSimpleName()));
                            limitTrackingForShow = false;
                        } finally {
                            // The cursor is closed on every path, and is still null on the
                            // invalid-uri path.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                } else {
                    // The af value for this package counts as limited only when it is exactly "1";
                    // null or any other string means not limited.
                    limitTrackingForShow = "1".equals(af.a(settingActivity.getApplicationContext()).aX(settingActivity.getPackageName()));
                }
                // DeferredActionRunnable kind 1 applies the result later, calling S, setting d0
                // and calling A0's a(true).
                dn.a(new DeferredActionRunnable(this, limitTrackingForShow, 1));
                return;
            default:
                try {
                    ApiStatisticsReq apiStatisticsReq = new ApiStatisticsReq();
                    apiStatisticsReq.b("openOaidSettings");
                    apiStatisticsReq.a("ppskit");
                    apiStatisticsReq.a(System.currentTimeMillis());
                    // The id from the pair's first element is set only when xs returns a pair;
                    // otherwise the request is sent without it.
                    Pair<String, String> oaidPair = xs.a().a(settingActivity, "");
                    if (oaidPair != null) {
                        apiStatisticsReq.e((String) oaidPair.first);
                    }
                    // The request goes to b0 under 5, then b0.a() is called. Any Throwable from
                    // building or passing it is caught and sent to lw.d, so run returns normally.
                    settingActivity.b0.a(5, apiStatisticsReq);
                    settingActivity.b0.a();
                    return;
                } catch (Throwable unused) {
                    lw.d("OAIDSettingActivity", "reportOpenOaidSettings meets exception");
                    return;
                }
        }
    }
}
