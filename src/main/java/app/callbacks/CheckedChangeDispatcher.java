/*
 * Shared checked-change listener whose kind picks one of three reactions to a toggled
 * CompoundButton. Kind 0 writes the new state through a content provider for an
 * OAIDMoreSettingActivity. Kind 1 changes and reports limit-tracking state for an
 * OAIDSettingActivity. Any other kind keeps a Chip's CheckedGroup in step and forwards the event.
 * The target is stored as a KeyEvent.Callback and cast in each branch, so the constructor's kind
 * must match the target's type or the cast throws ClassCastException.
 */
package app.callbacks;

import android.content.ContentValues;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import chips.ChipCheckedListener;
import com.google.android.material.chip.Chip;
import com.huawei.openalliance.ad.ppskit.handlers.ConfigSpHandler;
import com.huawei.openalliance.ad.ppskit.handlers.af;
import com.huawei.openalliance.ad.ppskit.lw;
import com.huawei.openalliance.ad.ppskit.utils.ay;
import com.huawei.openalliance.ad.ppskit.utils.dh;
import com.huawei.openalliance.ad.ppskit.zu;
import com.huawei.opendevice.open.OAIDMoreSettingActivity;
import com.huawei.opendevice.open.OAIDSettingActivity;
import selection.CheckedGroup;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    /**
     * Branch selector for onCheckedChanged: 0 and 1 for the two settings screens, any other value
     * for a Chip.
     */
    public final int kind;
    public final KeyEvent.Callback target;

    public CheckedChangeDispatcher(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                lw.b("OAIDMoreSettingActivity", "onCheckedChanged: " + flag);
                int accessState = OaidAccess.initState;
                OAIDMoreSettingActivity moreSettingActivity = (OAIDMoreSettingActivity) obj;
                if (moreSettingActivity == null) {
                    lw.c("OaidAccessUtil", "disableOaidCollection context is null");
                } else {
                    // The new checked state goes under the disable_collection key and is sent as
                    // an update to the uri from dh.f. If ay.a returns false for that uri, no
                    // update is made and lw.c gets the provider message instead.
                    ContentValues values = new ContentValues();
                    values.put("disable_collection", Boolean.valueOf(flag));
                    Uri uri = dh.f(moreSettingActivity, "/oaid_disable_collection/switch");
                    if (ay.a(moreSettingActivity, uri)) {
                        moreSettingActivity.getContentResolver().update(uri, values, null, null);
                    } else {
                        lw.c("OaidAccessUtil", "provider uri invalid.");
                    }
                }
                int i = OAIDMoreSettingActivity.F0;
                moreSettingActivity.S(moreSettingActivity, "53", flag);
                return;
            case 1:
                int i2 = OAIDSettingActivity.O0;
                OAIDSettingActivity oAIDSettingActivity = (OAIDSettingActivity) obj;
                oAIDSettingActivity.S(flag);
                // The Z flag splits two paths. When set, the state goes through OaidAccess and the
                // id is read around the change. When clear, the state is stored per package
                // through af.
                if (oAIDSettingActivity.Z) {
                    boolean flag2 = OaidAccess.isLimitTracking(oAIDSettingActivity);
                    lw.b("OAIDSettingActivity", "handleAnonymousIDStatusChange isLimitTracking=" + flag2 + ", isChecked=" + flag);
                    // updateOaid(true) runs only when tracking is currently limited, the switch is
                    // being turned off, and ConfigSpHandler's q() is not 1. For example,
                    // limited=true, isChecked=false and q()=0 calls it, while q()=1 skips it.
                    if (flag2 && !flag) {
                        int q = ConfigSpHandler.a(oAIDSettingActivity.getApplicationContext()).q();
                        lw.b("OAIDSettingActivity", "getOaidMode: " + q);
                        if (1 != q) {
                            OaidAccess.updateOaid(oAIDSettingActivity, true);
                        }
                    }
                    // The id is read once before setLimitTracking and once after, so
                    // DispatchRunnable gets both the old and the new value. A ServiceException on
                    // either read leaves that value as an empty string.
                    String id = "";
                    try {
                        id = OaidAccess.getOaid(oAIDSettingActivity);
                    } catch (ServiceException unused) {
                        lw.d("OAIDSettingActivity", "getOaid PpsOpenDeviceException");
                    }
                    // setLimitTracking is skipped when b_2.a returns true, but both id reads and
                    // the reports below still happen.
                    if (!com.huawei.openalliance.ad.ppskit.utils.b_2.a(oAIDSettingActivity)) {
                        OaidAccess.setLimitTracking(oAIDSettingActivity, flag);
                    }
                    String string = "";
                    try {
                        string = OaidAccess.getOaid(oAIDSettingActivity);
                    } catch (ServiceException unused2) {
                        lw.d("OAIDSettingActivity", "getNewOaid PpsOpenDeviceException");
                    }
                    // Both event codes follow the new state: checked sends "51" with
                    // limit_oaid_open, and unchecked sends "36" with limit_oaid_close.
                    oAIDSettingActivity.a(flag ? "51" : "36", flag ? "limit_oaid_open" : "limit_oaid_close");
                    String str = flag ? "limitPersonalizedAdOn" : "limitPersonalizedAdOff";
                    com.huawei.openalliance.ad.ppskit.utils.r.f(new DispatchRunnable(oAIDSettingActivity, str, id, string, 0));
                    // zu's b gets the old id and "1" or "0" only when V() is true and
                    // ConfigSpHandler's O() returns 1. Both branches return here, so the af path
                    // below runs only when Z is false.
                    if (oAIDSettingActivity.V() && 1 == ConfigSpHandler.a(oAIDSettingActivity).O()) {
                        zu.a().b(oAIDSettingActivity.getApplicationContext(), id, flag ? "1" : "0");
                        return;
                    }
                    return;
                }
                // With Z clear, the state is saved through af under this package name, then the
                // same codes as the Z path are sent through a.
                lw.b("OAIDSettingActivity", "handleAnonymousIdStatusChange, isChecked: %s", Boolean.valueOf(flag));
                af handler = af.a(oAIDSettingActivity.getApplicationContext());
                handler.d(oAIDSettingActivity.getPackageName(), flag);
                oAIDSettingActivity.a(flag ? "51" : "36", flag ? "limit_oaid_open" : "limit_oaid_close");
                return;
            default:
                // Any other kind treats the target as a Chip. Its checked listener in j, when
                // present, must be a ChipCheckedListener whose group is a CheckedGroup.
                Chip chip = (Chip) obj;
                com.google.android.material.internal.d_2 checkedListener = chip.j;
                if (checkedListener != null) {
                    ChipCheckedListener chipListener = (ChipCheckedListener) checkedListener;
                    chipListener.getClass();
                    CheckedGroup group = (CheckedGroup) chipListener.group;
                    // A checked chip goes through check, and an unchecked one through uncheck with
                    // the group's selectionRequired. notifyChanged runs only when that call
                    // returns true, so a false result sends no group notification.
                    if (flag ? group.check(chip) : group.uncheck(chip, group.selectionRequired)) {
                        group.notifyChanged();
                    }
                }
                // After the group is updated, the Chip's own listener in i_2, if set, still
                // receives the original button and flag.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.i_2;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, flag);
                    return;
                }
                return;
        }
    }
}
