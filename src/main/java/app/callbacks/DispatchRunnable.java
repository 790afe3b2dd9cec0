/*
 * Runs one of several unrelated jobs, picked by kind, on whatever thread executes it. Each
 * constructor places up to four objects in arg1 to arg4, and the matching case of run() casts them
 * back, so the slot a value lands in depends on which constructor built the object. The jobs
 * submit an API statistics request, record worker progress in the work database, close one menu
 * and open an item's submenu, fetch an entry through a Parcel transaction and hand the listener a
 * stream, report a failure and call back, load four ad formats, report two queues, and merge
 * parameters for a report sink.
 */
package app.callbacks;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import adcallbacks.LoadCallback;
import adclient.ClientSettings;
import adlisteners.BaseLoadListener;
import adrequest.LoadRequest;
import appopen.AppOpenAdLoader;
import binder.RemoteProxy;
import markers.MarkerImageHolder;
import prerequisite.ProgressDao;
import prerequisite.ProgressEntry;
import prerequisite.ProgressInsertAdapter;
import prerequisite.PushService;
import prerequisite.WorkSpecEntry;
import reporting.QueueReporter;
import reporting.ReportScheduler;
import workfutures.ResultFuture;
import workruntime.WorkData;
import workruntime.WorkLogger;
import workutils.ProgressUpdater;

import com.bumptech.glide.manager.s_2;
import com.google.android.gms.internal.ads.A5_2;
import com.google.android.gms.internal.ads.Aq;
import com.google.android.gms.internal.ads.B5;
import com.google.android.gms.internal.ads.Bk;
import com.google.android.gms.internal.ads.C5;
import com.google.android.gms.internal.ads.D5_2;
import com.google.android.gms.internal.ads.Dm;
import com.google.android.gms.internal.ads.Lb_2;
import com.google.android.gms.internal.ads.M6_2;
import com.google.android.gms.internal.ads.Pl;
import com.google.android.gms.internal.ads.Qb_2;
import com.google.android.gms.internal.ads.S4_2;
import com.google.android.gms.internal.ads.Tj;
import com.google.android.gms.internal.ads.Ya_2;
import com.google.android.gms.internal.ads.Ye;
import com.google.android.gms.internal.ads.Yj;
import com.google.android.gms.internal.ads.c9_2;
import com.google.android.gms.internal.ads.hp;
import com.google.android.gms.internal.ads.mp;
import com.google.android.gms.internal.ads.sa_2;
import com.google.android.gms.internal.ads.xp;
import com.google.android.gms.internal.ads.z5_2;
import com.google.android.gms.internal.ads.zzbay;
import com.google.android.gms.internal.ads.zzbbb;
import com.huawei.openalliance.ad.ppskit.beans.client.ApiStatisticsReq;
import com.huawei.opendevice.open.BaseSettingActivity;
import com.huawei.opendevice.open.OAIDSettingActivity;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DispatchRunnable implements Runnable {
    // Selects which task run() performs.
    public final int kind;
    /**
     * Generic slots: each case of run() casts them to the types it expects, so a value stored
     * under the wrong slot or kind fails with ClassCastException.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;

    /**
     * Kind 4: the String goes to arg1 and the failure to arg3; run() reports that failure and then
     * passes arg1 to the Aq callback.
     */
    public DispatchRunnable(xp arg2, Throwable arg3, Aq arg4, String arg1) {
        this.kind = 4;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg1 = arg1;
    }

    /**
     * Used for the load jobs, which are kinds 6, 7 and 11 and any value outside 0 to 11. All of
     * them read the Context from arg2, the ad unit string from arg1, the request from arg3 and the
     * callback from arg4.
     */
    public DispatchRunnable(Context arg2, String arg1, LoadRequest arg3, BaseLoadListener arg4, int kind) {
        this.kind = kind;
        this.arg2 = arg2;
        this.arg1 = arg1;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    /**
     * Stores each value in the slot of the same number, unlike the five-argument constructor
     * below.
     */
    public DispatchRunnable(Object arg1, Object arg2, Object arg3, Object arg4, int kind, boolean isSecondaryThread) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    /**
     * Rotates the arguments: the first goes to arg4 and the rest move down one slot, so new
     * DispatchRunnable(a, b, c, d, k) gives arg1=b, arg2=c, arg3=d, arg4=a.
     */
    public DispatchRunnable(Object arg1, Object arg2, Object arg3, Object arg4, int kind) {
        this.kind = kind;
        this.arg4 = arg1;
        this.arg1 = arg2;
        this.arg2 = arg3;
        this.arg3 = arg4;
    }

    /**
     * Kind 10: the scheduler goes to arg3 and the two strings to arg1 and arg2, which run() passes
     * in that order to the scheduler's reporter.
     */
    public DispatchRunnable(ReportScheduler arg3, String arg1, String arg2, Tj arg4) {
        this.kind = 10;
        this.arg3 = arg3;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg4 = arg4;
    }

    /**
     * Kind 9: the Yj goes to arg2, the Tj to arg3 (it may be null), the action string to arg1 and
     * the pairs to arg4, which must not be null because run() reads its length.
     */
    public DispatchRunnable(Yj arg3, Tj arg1, String arg2, Pair[] arg4) {
        this.kind = 9;
        this.arg2 = arg3;
        this.arg3 = arg1;
        this.arg1 = arg2;
        this.arg4 = arg4;
    }

    @Override
    public final void run() {
        // Each case ends its job with return or break. Kinds without a case of their own are not
        // rejected; they fall to the default load job.
        switch (this.kind) {
            case 0: {
                ApiStatisticsReq apiStatisticsReq = new ApiStatisticsReq();
                ((ApiStatisticsReq) apiStatisticsReq).b((String) this.arg1);
                ((ApiStatisticsReq) apiStatisticsReq).a("ppskit");
                // The request is stamped with the wall-clock time at run(), not at construction.
                apiStatisticsReq.a(System.currentTimeMillis());
                ((ApiStatisticsReq)apiStatisticsReq).d((String)this.arg2);
                ((ApiStatisticsReq)apiStatisticsReq).e((String)this.arg3);
                BaseSettingActivity activity = (OAIDSettingActivity) this.arg4;
                // The filled request is handed to b0 first, and only then is the no-argument a()
                // called on the same object.
                activity.b0.a(1, apiStatisticsReq);
                activity.b0.a();
                return;
            }
            case 1: {
                ResultFuture future = (ResultFuture) this.arg3;
                UUID workId = (UUID) this.arg1;
                // The work spec lookup and the progress row are both keyed by the UUID's string
                // form.
                String workSpecId = workId.toString();
                WorkLogger logger = WorkLogger.get();
                String tag = ProgressUpdater.TAG;
                WorkData progress = (WorkData) this.arg2;
                logger.debug(tag, "Updating progress for " + workId + " (" + progress + ")");
                ProgressUpdater updater = (ProgressUpdater) this.arg4;
                WorkDatabase workDatabase = updater.workDatabase;
                // c() is matched by k() on every exit path. o() is reached only when the lookup
                // and any insert finish and the future has been set, so it is skipped on failure.
                workDatabase.c();
                try {
                    WorkSpecEntry workSpec = workDatabase.t().getWorkSpec(workSpecId);
                    if(workSpec == null) {
                        // A missing spec means the work finished before this update ran. The
                        // exception goes to the catch below, which fails the future instead of
                        // propagating the error.
                        throw new IllegalStateException("Calls to setProgressAsync() must complete before a " + "ListenableWorker" + " signals completion of work by returning an instance of " + "Result" + ".");
                    }
                    // State 2 is RUNNING.
                    else if(workSpec.state == 2) {
                        ProgressEntry progressEntry = new ProgressEntry(workSpecId, progress);
                        ProgressDao progressDao = workDatabase.s();
                        WorkDatabase_Impl progressDatabase = (WorkDatabase_Impl) progressDao.database;
                        // The progress DAO has its own database object with its own b(), c(), o()
                        // and k() calls. k() sits in finally, so it runs even when insert throws,
                        // and that throw then reaches the outer catch.
                        progressDatabase.b();
                        progressDatabase.c();
                        try {
                            ((ProgressInsertAdapter) progressDao.insertAdapter).insert(progressEntry);
                            progressDatabase.o();
                        }
                        finally {
                            progressDatabase.k();
                        }
                    }
                    else {
                        // A spec in any other state is left unchanged, but the future still
                        // completes with null, so callers cannot tell a skipped update from a
                        // written one.
                        WorkLogger.get().warning(tag, String.format("Ignoring setProgressAsync(...). WorkSpec (%s) is not in a RUNNING state.", workSpecId));
                    }
                    future.set(null);
                    workDatabase.o();
                }
                catch(Throwable updateError) {
                    try {
                        WorkLogger.get().error(ProgressUpdater.TAG, "Error updating Worker progress", updateError);
                        // The caller sees the error through the future; it is not rethrown here.
                        future.setException(updateError);
                    }
                    catch(Throwable reportError) {
                        // If logging or setException itself throws, k() still runs before that
                        // error propagates.
                        workDatabase.k();
                        throw reportError;
                    }
                }
                workDatabase.k();
                return;
            }
            case 2: {
                androidx.appcompat.view.menu.f_2 openMenu = (androidx.appcompat.view.menu.f_2) this.arg1;
                // A null arg1 means there is no menu to close, so only the item step below runs.
                if(openMenu != null) {
                    MarkerImageHolder holder = (MarkerImageHolder) this.arg4;
                    // The flag is raised only while the previous menu is closed.
                    ((androidx.appcompat.view.menu.g_2) holder.popup).z = true;
                    openMenu.b.c(false);
                    ((androidx.appcompat.view.menu.g_2) holder.popup).z = false;
                }
                androidx.appcompat.view.menu.o_2 item = (androidx.appcompat.view.menu.o_2) this.arg2;
                // Disabled items and items without a submenu are ignored; otherwise q is called
                // with a null second argument and the value 4.
                if(item.isEnabled() && item.hasSubMenu()) {
                    ((androidx.appcompat.view.menu.m_2)this.arg3).q(item, null, 4);
                }
                return;
            }
            case 3: {
                xp cacheClient = (xp)this.arg1;
                z5_2 connection = (z5_2)this.arg2;
                RemoteProxy cacheService;
                B5 listener = (B5)this.arg4;
                try {
                    // A failure to get the service notifies the listener through c() and calls
                    // s_2.z on cacheClient.d. Every later failure does the same cleanup, and the
                    // success path skips it.
                    cacheService = (A5_2)connection.q();
                }
                catch(IOException | RemoteException serviceError) {
                    sa_2.q("Unable to obtain a cache service instance.", serviceError);
                    listener.c(serviceError);
                    s_2.z(((s_2)cacheClient.d));
                    return;
                }
                try {
                    // connection.z() only chooses the transaction code, 2 when true and 1 when
                    // false. The request is written and the reply read the same way in both
                    // branches.
                    boolean useSecondaryCall = connection.z();
                    zzbbb request = (zzbbb) this.arg3;
                    zzbay entry;
                    if(useSecondaryCall) {
                        Parcel data = cacheService.obtainParcel();
                        S4_2.c(data, request);
                        Parcel reply = cacheService.transactAndReply(2, data);
                        entry = (zzbay)S4_2.a(reply, zzbay.CREATOR);
                        reply.recycle();
                    }
                    else {
                        Parcel data = cacheService.obtainParcel();
                        S4_2.c(data, request);
                        Parcel reply = cacheService.transactAndReply(1, data);
                        entry = (zzbay)S4_2.a(reply, zzbay.CREATOR);
                        reply.recycle();
                    }
                    // An entry whose d() is false gives the listener a RuntimeException instead of
                    // a stream.
                    if(entry.d()) {
                        C5 stream = new C5(cacheClient, entry.b());
                        // One byte is read to detect an empty stream. A result of -1 throws
                        // IOException, which the catch below turns into the same listener failure
                        // and cleanup.
                        int firstByte = stream.read();
                        if(firstByte == -1) {
                            throw new IOException("Unable to read from cache.");
                        }
                        // The probed byte is given back, so the stream the listener receives still
                        // begins with it.
                        stream.unread(firstByte);
                        b50Result(listener, stream, entry);
                    }
                    else {
                        listener.c(new RuntimeException("No entry contents."));
                        s_2.z(((s_2)cacheClient.d));
                        return;
                    }
                }
                catch(IOException | RemoteException cacheError) {
                    // Only IOException and RemoteException are caught; any other exception leaves
                    // run() without notifying the listener or calling s_2.z.
                    sa_2.q("Unable to obtain a cache service instance.", cacheError);
                    listener.c(cacheError);
                    s_2.z(((s_2)cacheClient.d));
                    return;
                }
                break;
            }
            case 4: {
                xp client = (xp)this.arg2;
                Throwable failure = (Throwable)this.arg3;
                // The flag from ClientSettings picks between Ya_2.v and Ya_2.f, stores the result
                // in field i or h of client.d, and reports the failure under the same label in
                // both branches. arg1 then goes to the Aq callback with null either way.
                if(((Boolean)ClientSettings.instance.flags.a(M6_2.Y8)).booleanValue()) {
                    ((Ye)client.d).i = Ya_2.v(((Ye)client.d).a);
                    ((Ye)client.d).i.d("AttributionReporting.registerSourceAndPingClickUrl", failure);
                }
                else {
                    ((Ye)client.d).h = Ya_2.f(((Ye)client.d).a);
                    ((Ye)client.d).h.d("AttributionReporting.registerSourceAndPingClickUrl", failure);
                }
                ((Aq)this.arg4).a(((String)this.arg1), null);
                return;
            }
            case 5: {
                Object delegate = ((PushService)this.arg1).delegate;
                Dm.c(((mp) this.arg2), ((hp) this.arg3), ((Pl) this.arg4));
                return;
            }
            case 6: {
                Context context = (Context)this.arg2;
                String adUnitId = (String)this.arg1;
                LoadRequest loadRequest = (LoadRequest)this.arg3;
                Bk bk = (Bk)this.arg4;
                try {
                    // Only an IllegalStateException thrown while building or starting the loader
                    // is caught. It is reported under the AppOpenAd.load label, and this code does
                    // not pass it to the callback.
                    new AppOpenAdLoader(context, adUnitId, loadRequest.internalRequest, bk).load();
                }
                catch(IllegalStateException loadError) {
                    Ya_2.f(context).d("AppOpenAd.load", loadError);
                    return;
                }
                break;
            }
            case 7: {
                Context context4 = (Context) this.arg2;
                String adUnitId3 = (String) this.arg1;
                LoadRequest loadRequest = (LoadRequest) this.arg3;
                LoadCallback callback = (LoadCallback) this.arg4;
                try {
                    // Same handling as kind 6, but under the InterstitialAd.load label. Kind 11
                    // and the default case differ only in the class built and the label used.
                    new c9_2(context4, adUnitId3).c(loadRequest.internalRequest, callback);
                } catch (IllegalStateException loadError) {
                    Ya_2.f(context4).d("InterstitialAd.load", loadError);
                }
                return;
            }
            case 8: {
                QueueReporter reporter = (QueueReporter)this.arg1;
                Tj target = (Tj)this.arg2;
                // Both queues go to the same target: arg3 tagged "to" first, then arg4 tagged
                // "of".
                reporter.reportQueue(target, ((ArrayDeque)this.arg3), "to");
                reporter.reportQueue(target, ((ArrayDeque)this.arg4), "of");
                return;
            }
            case 9: {
                Yj sink = (Yj)this.arg2;
                Tj source = (Tj)this.arg3;
                // With no source, a copy of sink.a is built, so this code does not change sink's
                // own map. With a source, its a_5 map is filled in place and passed on.
                Map params = source == null ? new ConcurrentHashMap(sink.a) : source.a_5;
                String action = (String)this.arg1;
                // The action entry is written before the pairs, so a pair keyed "action" replaces
                // it.
                if(!TextUtils.isEmpty("action") && !TextUtils.isEmpty(action)) {
                    params.put("action", action);
                }
                Pair[] pairs = (Pair[])this.arg4;
                for(int index = 0; index < pairs.length; ++index) {
                    Pair pair = pairs[index];
                    String key = (String)pair.first;
                    String value = (String)pair.second;
                    // A pair with an empty or null key or value is skipped, and a later pair
                    // overwrites an earlier one with the same key: [("a","1"), ("a","2"),
                    // ("b","")] leaves a=2 and no entry for b.
                    if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        params.put(key, value);
                    }
                }
                sink.a(params, false);
                return;
            }
            case 10: {
                ReportScheduler scheduler = (ReportScheduler)this.arg3;
                String firstArg = (String)this.arg1;
                String secondArg = (String)this.arg2;
                // The strings keep their order, arg1 then arg2, and arg4 is passed as the third
                // argument.
                scheduler.reporter.a(firstArg, secondArg, (Tj)this.arg4);
                return;
            }
            case 11: {
                Context context5 = (Context) this.arg2;
                String adUnitId4 = (String) this.arg1;
                LoadRequest loadRequest = (LoadRequest) this.arg3;
                LoadCallback callback = (LoadCallback) this.arg4;
                try {
                    new Lb_2(context5, adUnitId4).c(loadRequest.internalRequest, callback);
                } catch (IllegalStateException loadError) {
                    Ya_2.f(context5).d("RewardedAd.load", loadError);
                }
                return;
            }
            // Reached for every kind outside 0 to 11, not only the one it is meant for, so a
            // mistyped kind lands here and may fail on the casts.
            default: {
                Context context6 = (Context) this.arg2;
                String adUnitId5 = (String) this.arg1;
                LoadRequest loadRequest = (LoadRequest) this.arg3;
                Bk bk2 = (Bk) this.arg4;
                try {
                    new Qb_2(context6, adUnitId5).b(loadRequest.internalRequest, bk2);
                } catch (IllegalStateException loadError) {
                    Ya_2.f(context6).d("RewardedInterstitialAd.load", loadError);
                }
            }
        }
    }

    /**
     * Success path of kind 3: the stream and four values read from the entry go to the listener's
     * b(), while kind 3's failures go to c().
     */
    private static void b50Result(B5 listener, C5 stream, zzbay entry) {
        listener.b(new D5_2(stream, entry.c(), entry.f(), entry.a(), entry.e()));
    }
}
