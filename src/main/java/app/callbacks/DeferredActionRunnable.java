/*
 * Runnable that carries one boolean and one target and, in run, applies the boolean in the way its
 * kind selects. It sets switches on the two OAID settings screens, updates a connectivity monitor,
 * or passes the flag to various other targets' fields and methods. SettingsStatisticsTask uses
 * kind 0 and LimitTrackingTask uses kind 1: each reads a limit-tracking value, wraps it here, and
 * passes the result to dn.a, so the switch changes happen only when this run executes.
 */
package app.callbacks;

import android.content.Context;

import com.google.android.gms.internal.ads.Aa_2;
import com.google.android.gms.internal.ads.Ci;
import com.google.android.gms.internal.ads.Co;
import com.google.android.gms.internal.ads.QB;
import com.google.android.gms.internal.ads.TB;
import com.google.android.gms.internal.ads.Zq;
import com.google.android.gms.internal.ads.c4_2;
import com.google.android.gms.internal.ads.fg;
import com.google.android.gms.internal.ads.hi;
import com.google.android.gms.internal.ads.ts;
import com.huawei.opendevice.open.OAIDSettingActivity;

import network.ConnectivityCallback;
import signals.SignalCollector;
import util.ThreadChecks;

public final class DeferredActionRunnable implements Runnable {
    public final boolean flag;
    public final int kind;
    public final Object target;

    public DeferredActionRunnable(Object obj, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.flag = z;
    }

    @Override
    public final void run() {
        boolean z = this.flag;
        Object obj = this.target;
        switch (this.kind) {
            // Kind 0: the target is a SettingsStatisticsTask. Its activity's d0 switch takes the
            // flag, then e0's a is called with true.
            case 0:
                SettingsStatisticsTask settingsStatisticsTask = (SettingsStatisticsTask) obj;
                settingsStatisticsTask.activity.d0.setChecked(z);
                settingsStatisticsTask.activity.e0.a(true);
                return;
            // Kind 1 also calls the activity's S with the flag before setting d0, then calls A0's
            // a with true.
            case 1:
                LimitTrackingTask limitTrackingTask = (LimitTrackingTask) obj;
                OAIDSettingActivity oAIDSettingActivity = limitTrackingTask.activity;
                int i = OAIDSettingActivity.O0;
                oAIDSettingActivity.S(z);
                limitTrackingTask.activity.d0.setChecked(z);
                limitTrackingTask.activity.A0.a(true);
                return;
            case 2:
                ConnectivityCallback connectivityCallback = (ConnectivityCallback) obj;
                connectivityCallback.getClass();
                // Kind 2 must run on the main thread. The monitor's old value is kept in z2 so its
                // listener b hears only real changes: false then true calls a(true), while true
                // then true calls nothing.
                ThreadChecks.assertMainThread();
                com.bumptech.glide.manager.p_2 monitor = (com.bumptech.glide.manager.p_2) connectivityCallback.monitor;
                boolean z2 = monitor.a;
                monitor.a = z;
                if (z2 != z) {
                    ((com.bumptech.glide.manager.n_2) monitor.b).a(z);
                    return;
                }
                return;
            case 3:
                ((com.bumptech.glide.manager.r) obj).b.a(z);
                return;
            case 4:
                ((Aa_2) obj).D(z);
                return;
            case 5:
                hi hiVar = (hi) obj;
                hiVar.l.n(null, ((Ci) hiVar.u).a0(), ((Ci) hiVar.u).i0(), ((Ci) hiVar.u).l0(), z, hiVar.q(), 0);
                return;
            case 6:
                Zq zq = (Zq) obj;
                zq.getClass();
                int state = ts.a;
                TB owner = ((QB) zq.b).a;
                // Same change-only rule as kind 2. L is written, and an fg holding the flag goes
                // to co.c with 23 followed by co.b(), only when L differs from the flag.
                if (owner.L != z) {
                    owner.L = z;
                    fg fgVar = new fg(z);
                    Co co = owner.l;
                    co.c(23, fgVar);
                    co.b();
                    return;
                }
                return;
            default:
                // Default kind: the start time is taken first so that a NullPointerException from
                // building or running the c4_2 call is reported with code 2027 and the elapsed
                // milliseconds, instead of escaping run.
                SignalCollector collector = (SignalCollector) obj;
                long currentTimeMillis = System.currentTimeMillis();
                try {
                    String str = collector.params.value;
                    Context context = collector.context;
                    // The given context is used whenever getApplicationContext returns null.
                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext == null) {
                        applicationContext = context;
                    }
                    c4_2.i(z, collector.options, str, applicationContext).m();
                    return;
                } catch (NullPointerException e) {
                    collector.errorReporter.reportError(2027, System.currentTimeMillis() - currentTimeMillis, e);
                    return;
                }
        }
    }
}
