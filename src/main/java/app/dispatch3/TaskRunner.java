/*
 * Runs one of many small tasks against a single target object, chosen by the integer taskType
 * given at construction. run() switches on taskType and casts target to whatever that case
 * expects, so a mismatched pair fails with ClassCastException only when the task runs. The cases
 * cover applying a MotionLayout's cached state, timing out an RPC, disconnecting clients, checking
 * and downloading native plugin files, and flushing a LiveData pending value. Others write
 * websocket frames, run a Worker, step an auto-scroll animation that reposts itself, and handle
 * several ad and device-identifier tasks. Any taskType without its own case force-releases a wake
 * lock.
 */
package app.dispatch3;

import app.connection.ClientConnector;
import app.connection.ConnectionHolder;

import app.credential.ResponseResult;

import app.disposal.DisposableHolder;

import app.wifi.tagged.TaggedHolder;

import app.viewcompat.ViewRegistry;

import app.callbacks.OaidSettingsUtils;
import app.callbacks.PendingPermission;
import app.callbacks.PortraitRequester;
import app.callbacks.ServiceException;
import app.callbacks.SettingsStatisticsTask;

import app.payments.CompositeHandler;

import app.rpc.RpcCall;

import app.prefs.SharedPrefs;

import app.appset.MediaRegistry;
import app.autoscroll.ScrollAnimator;
import app.autoscroll.ScrollState;
import app.ephemeris.EphemerisClock;
import app.errorfactory.ErrorFactory;
import app.errors.ErrorHandler;
import app.gmsclient.ClientLogger;
import app.jobs.CancellableJob;
import app.logging.SdkLog;
import app.permission.PermissionCallback;
import app.results.ResultSink;
import app.sdmcommand.SdmClient;
import app.sdmcommand.SdmCommandHandler;
import app.sdmfile.ClientHealthCheck;
import app.sdmfile.SdmDownloadCallback;
import app.sdmfile.SdmDownloadListener;
import app.sdmpath.SdmPathHolder;
import app.sdmsession.SdmHolder;
import app.session.ErrorCodes;
import app.session.SessionState;
import app.vdrfile.VdrDownloadListener;
import app.vdrfile.VdrFileHolder;
import app.vdrpath.VdrPathHolder;
import app.wakelock.WakeLockHolder;
import app.websocket.SocketClient;
import app.work.WorkResult;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.lifecycle.LiveData;
import androidx.work.Worker;

import com.bumptech.glide.RequestManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.ads.AdsLogger;
import com.huawei.location.lite.common.util.filedownload.DownloadFileParam;
import com.huawei.location.vdr.VdrManager;
import com.huawei.openalliance.ad.ppskit.PpsLog;
import com.huawei.openalliance.ad.ppskit.PpsReporter;
import com.huawei.openalliance.ad.ppskit.PpsEventReporter;
import com.huawei.openalliance.ad.ppskit.PpsEventTask;
import com.huawei.openalliance.ad.ppskit.beans.client.ApiStatisticsReq;
import com.huawei.openalliance.ad.ppskit.utils.PpsJsonUtils;
import com.huawei.opendevice.open.BaseWebActivity;
import com.huawei.opendevice.open.OaidDataProvider;
import com.huawei.opendevice.open.PpsAdActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.WeakHashMap;

public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run(); any value not matched by a case reaches the default branch,
     * which treats target as a WakeLockHolder.
     */
    public final int taskType;
    /**
     * The object the selected branch acts on; its runtime type must match the cast used by that
     * branch.
     */
    public final Object target;

    public TaskRunner(int taskType, Object obj) {
        this.taskType = taskType;
        this.target = obj;
    }

    /**
     * Releases the client while holding the holder's lock, so the release cannot interleave with
     * other code that synchronizes on the same lock; a null client means there is nothing to
     * release.
     */
    private final void disposeSession() {
        Object obj = ((SdmHolder) this.target).lock;
        synchronized (obj) {
            SdmClient sdmClient = (SdmClient) ((SdmHolder) this.target).client;
            if (sdmClient != null) {
                sdmClient.release();
            }
        }
    }

    private final void checkSdmPlugin() {
        // The hashCode suffix gives each runner's thread a distinct name in logs.
        Thread.currentThread().setName("Loc-SDM-CheckPlugin" + hashCode());
        ClientHealthCheck clientHealthCheck = (ClientHealthCheck) this.target;
        // Locking on the class serializes plugin checks across all instances, so two runners
        // cannot start overlapping downloads from this method.
        synchronized (ClientHealthCheck.class) {
            clientHealthCheck.prefs = new SharedPrefs("sp_libSdmSo_filename");
            long j = ((SharedPrefs) clientHealthCheck.prefs).getLong("libSdm_last_time");
            // Time since the last recorded update; for example, a timestamp eight days old gives
            // 691200000 ms, which passes the seven-day threshold below and triggers a download.
            long currentTimeMillis = System.currentTimeMillis() - j;
            clientHealthCheck.versionNum = ((SharedPrefs) clientHealthCheck.prefs).getString("libSdm_version_num");
            // 604800000 ms is seven days
            if (!ClientHealthCheck.isLibraryPresent() || currentTimeMillis >= 604800000) {
                SdkLog.e("SdmFileManager", "libSdm file is not exists or determine whether the libSdm file needs to be updated ");
                DownloadFileParam downloadFileParam = new DownloadFileParam();
                downloadFileParam.setFileName("libSdm.7z");
                downloadFileParam.setSaveFilePath(SdmPathHolder.savePath);
                downloadFileParam.setServiceType("Sdm");
                downloadFileParam.setSubType("libSdm");
                // Both the callback and the listener receive the same health-check object, so
                // download results are reported back to it.
                new MediaRegistry(downloadFileParam, new SdmDownloadCallback(clientHealthCheck)).startDownload(new SdmDownloadListener(clientHealthCheck));
            } else {
                // Nothing is reported on this path; the VDR check below differs by signalling
                // success immediately.
                SdkLog.e("SdmFileManager", "libSdm file is exists and is not need update");
            }
        }
    }

    private final void checkVdrPlugin() {
        Thread.currentThread().setName("Loc-VDR-CheckPlugin" + hashCode());
        VdrFileHolder vdrFileHolder = (VdrFileHolder) this.target;
        // Same flow as the SDM check, with its own preferences file, class lock and download
        // subtype.
        synchronized (VdrFileHolder.class) {
            vdrFileHolder.prefs = new SharedPrefs("sp_libVdrSo_filename");
            long j = vdrFileHolder.prefs.getLong("libVdr_last_time");
            long currentTimeMillis = System.currentTimeMillis() - j;
            vdrFileHolder.versionNum = vdrFileHolder.prefs.getString("libVdr_version_num");
            if (!VdrFileHolder.isLibraryPresent() || currentTimeMillis >= 604800000) {
                SdkLog.e("VdrFileManager", "libVdr file is not exists or determine whether the libVdr file needs to be updated ");
                DownloadFileParam downloadFileParam = new DownloadFileParam();
                downloadFileParam.setFileName("libVdr.7z");
                downloadFileParam.setSaveFilePath(VdrPathHolder.savePath);
                downloadFileParam.setServiceType("Vdr");
                downloadFileParam.setSubType("libVdr");
                new MediaRegistry(downloadFileParam, new CompositeHandler(7, vdrFileHolder)).startDownload(new VdrDownloadListener(vdrFileHolder));
            } else {
                SdkLog.e("VdrFileManager", "libVdr file is exists and is not need update");
                // When no download is needed, the load callback is told straight away that the
                // library is ready.
                vdrFileHolder.loadCallback.handleLoadResult(true);
            }
        }
    }

    /**
     * Takes the pending value and resets it to NOT_SET under the data lock, then calls setValue
     * outside the lock so a new value can be posted while observers run; LiveData requires
     * setValue to be called on the main thread, so this task must run there.
     */
    private final void flushPendingResult() {
        Object newValue;
        Object obj = ((LiveData) this.target).mDataLock;
        synchronized (obj) {
            newValue = ((LiveData) this.target).mPendingData;
            ((LiveData) this.target).mPendingData = LiveData.NOT_SET;
        }
        ((LiveData) this.target).setValue(newValue);
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskType) {
            case 0:
                ((MotionLayout) this.target).mStateCache.applyState();
                return;
            case 1:
                IOException iOException = new IOException("TIMEOUT");
                // The call is failed with a TIMEOUT IOException, and the warning is logged only
                // when cancelWithError returns true.
                if (((RpcCall) this.target).cancelWithError(iOException)) {
                    Log.w("Rpc", "No response");
                    return;
                }
                return;
            case 2:
                ((ClientConnector) this.target).disconnect();
                return;
            case 3:
                // Only logs a message built from the logger's own class name; no disconnect
                // happens in this branch.
                ClientLogger clientLogger = ((ClientConnector) ((TaggedHolder) this.target).target).logger;
                clientLogger.log(clientLogger.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            case 4:
                ((ConnectionHolder) this.target).listener.onResult(new ConnectionResult(4));
                return;
            case 5:
                ((SdmCommandHandler) this.target).executor.execute();
                return;
            case 6:
                disposeSession();
                return;
            case 7:
                checkSdmPlugin();
                return;
            case 8:
                ((CancellableJob) ((DisposableHolder) this.target).disposable).dispose();
                return;
            case 9:
                MediaRegistry mediaRegistry = (MediaRegistry) this.target;
                // A missing timestamp reads as -1 and is kept as -1, so an ID that was never
                // marked as used is never expired here.
                long j = MediaRegistry.getPrefs((Context) mediaRegistry.context).getLong("app_set_id_last_used_time", -1L);
                // 33696000000 ms is 390 days
                long j10 = j != -1 ? j + 33696000000L : -1L;
                // For example, a last-used time 400 days ago gives an expiry 390 days after it,
                // which is already past, so both entries are removed.
                if (j10 != -1 && System.currentTimeMillis() > j10) {
                    Context context = (Context) mediaRegistry.context;
                    SharedPreferences.Editor edit = MediaRegistry.getPrefs(context).edit();
                    edit.remove("app_set_id");
                    if (!edit.commit()) {
                        String valueOf = String.valueOf(context.getPackageName());
                        Log.e("AppSet", valueOf.length() != 0 ? "Failed to clear app set ID generated for App ".concat(valueOf) : new String("Failed to clear app set ID generated for App "));
                    }
                    // The timestamp removal runs even when clearing the ID failed; each failed
                    // commit is only logged.
                    SharedPreferences.Editor edit2 = context.getSharedPreferences("app_set_id_storage", 0).edit();
                    edit2.remove("app_set_id_last_used_time");
                    if (!edit2.commit()) {
                        String valueOf2 = String.valueOf(context.getPackageName());
                        Log.e("AppSet", valueOf2.length() != 0 ? "Failed to clear app set ID last used time for App ".concat(valueOf2) : new String("Failed to clear app set ID last used time for App "));
                        return;
                    }
                    return;
                }
                return;
            case 10:
                Thread.currentThread().setName("Loc-Vdr-EphUpdate" + hashCode());
                VdrManager vdrManager = (VdrManager) this.target;
                // The loaded value replaces the current ephemeris even when it is null, but the
                // time and update flag change only for a non-null result.
                vdrManager.currentEphemeris = vdrManager.ephProvider.loadEphemeris();
                if (vdrManager.currentEphemeris != null) {
                    vdrManager.ephExpiredTime = EphemerisClock.now();
                    vdrManager.updateEphemeris.set(true);
                    return;
                }
                return;
            case 11:
                SocketClient socketClient = (SocketClient) this.target;
                Thread.currentThread().setName("WebsocketWriteThread");
                try {
                    // The interrupt flag is checked before each blocking take(), and take() itself
                    // throws when interrupted while waiting, which ends the loop through the catch
                    // below.
                    while (!Thread.interrupted()) {
                        ByteBuffer byteBuffer = (ByteBuffer) socketClient.engine.outQueue.take();
                        // Writes from index 0 to the buffer's limit using its backing array, so
                        // queued buffers must start their data at index 0 regardless of position.
                        socketClient.outputStream.write(byteBuffer.array(), 0, byteBuffer.limit());
                        socketClient.outputStream.flush();
                    }
                } catch (IOException e13) {
                    // Any write or flush failure ends the loop and hands the error to the engine.
                    socketClient.engine.handleWriteError();
                } catch (InterruptedException e14) {
                    // interrupted: the writer thread stops
                }
                return;
            case 12:
                Worker worker = (Worker) this.target;
                try {
                    // doWork runs synchronously on this thread; the result, or any Throwable it
                    // throws, completes the future, so the future is completed on every path.
                    WorkResult doWork = worker.doWork();
                    worker.mFuture.set(doWork);
                    return;
                } catch (Throwable th) {
                    worker.mFuture.setException(th);
                    return;
                }
            case 13:
                checkVdrPlugin();
                return;
            case 14:
                ScrollAnimator scrollAnimator = (ScrollAnimator) this.target;
                if (scrollAnimator.running) {
                    // A restart resets the timing to now, clears the target time and restores the
                    // initial velocity before this frame is computed.
                    if (scrollAnimator.restart) {
                        scrollAnimator.restart = false;
                        ScrollState scrollState = scrollAnimator.state;
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        scrollState.startTime = currentAnimationTimeMillis;
                        scrollState.targetTime = -1L;
                        scrollState.lastTime = currentAnimationTimeMillis;
                        scrollState.velocity = 0.5f;
                    }
                    ScrollState scrollState2 = scrollAnimator.state;
                    // Stops when a target time exists and more than maxDuration has passed beyond
                    // it, or when canContinue refuses; clearing running and returning without
                    // reposting ends the animation.
                    if ((scrollState2.targetTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scrollState2.targetTime + scrollState2.maxDuration) || !scrollAnimator.canContinue()) {
                        scrollAnimator.running = false;
                        return;
                    }
                    View view = scrollAnimator.view;
                    if (scrollAnimator.cancelTouch) {
                        scrollAnimator.cancelTouch = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        // Action 3 is MotionEvent.ACTION_CANCEL; it is sent once so the view drops
                        // any touch gesture already in progress before scrolling starts.
                        MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        view.onTouchEvent(obtain);
                        obtain.recycle();
                    }
                    ScrollState scrollState3 = scrollAnimator.state;
                    if (scrollState3.lastTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentAnimationTimeMillis2 = AnimationUtils.currentAnimationTimeMillis();
                    float f10 = scrollState3.progressAt(currentAnimationTimeMillis2);
                    long j11 = currentAnimationTimeMillis2 - scrollState3.lastTime;
                    scrollState3.lastTime = currentAnimationTimeMillis2;
                    // The scroll step is elapsed milliseconds times (4f - 4f squared) times scale,
                    // a factor that is 0 at f = 0 and f = 1 and peaks at 1 when f = 0.5. For
                    // example, f = 0.25 gives 0.75, so 16 ms at scale 10 scrolls 120 pixels, with
                    // the product truncated toward zero by the int cast.
                    scrollAnimator.list.scrollListBy((int) (j11 * (f10 * 4.0f + (-4.0f) * f10 * f10) * scrollState3.scale));
                    WeakHashMap weakHashMap = ViewRegistry.viewMap;
                    // Reposting this same runner on the next animation frame keeps the animation
                    // going until a stop condition above is met.
                    view.postOnAnimation(this);
                    return;
                }
                return;
            case 15:
                ((BaseWebActivity) this.target).applyPendingUpdate();
                return;
            case 16:
                BaseWebActivity ppsAdActivity = (PpsAdActivity) this.target;
                PpsLog.info("InjectableBaseWebActivity", "inject portraitInfo.");
                StringBuilder sb2 = new StringBuilder();
                // The script looks for the injection object on the window, falls back to the one
                // inside the policyFrame iframe, and calls injectContent only if one was found.
                sb2.append("javascript:var __injectJs;if(window.ContentInjectJs){__injectJs = window.ContentInjectJs;} else {var iframe = document.getElementById(\"policyFrame\");if(iframe && iframe.contentWindow.ContentInjectJs){__injectJs = iframe.contentWindow.ContentInjectJs;}}if(__injectJs) {__injectJs.injectContent(JSON.stringify(");
                sb2.append((String) null);
                sb2.append("));}");
                ppsAdActivity.webView.loadUrl(sb2.toString());
                return;
            case 17:
                SettingsStatisticsTask settingsStatisticsTask = (SettingsStatisticsTask) this.target;
                try {
                    // A ServiceException while reading the identifier is logged and the view keeps
                    // its previous text.
                    settingsStatisticsTask.activity.oaidView.setText(PendingPermission.getOaid(settingsStatisticsTask.activity));
                    return;
                } catch (ServiceException e10) {
                    PpsLog.e("OAIDMoreSettingActivity", "update oaid PpsOpenDeviceException");
                    return;
                }
            case 18:
                OaidDataProvider oaidDataProvider = (OaidDataProvider) this.target;
                try {
                    ApiStatisticsReq apiStatisticsReq = new ApiStatisticsReq();
                    apiStatisticsReq.setApiName("clickHmsNext");
                    apiStatisticsReq.setSource("ppskit");
                    apiStatisticsReq.setTimestamp(System.currentTimeMillis());
                    apiStatisticsReq.setData(PendingPermission.getOaid(oaidDataProvider.context));
                    PpsEventTask ppsEventReporter = new PpsEventReporter(oaidDataProvider.context);
                    // The request is serialized to JSON and queued with a fixed code before
                    // execute runs the reporter.
                    ppsEventReporter.send(4, PpsJsonUtils.toJson(apiStatisticsReq));
                    ppsEventReporter.execute();
                    return;
                } catch (RuntimeException e11) {
                    PpsLog.warn("OaidDataProvider", "reportClickHmsNext RuntimeException");
                    return;
                } catch (Exception e12) {
                    PpsLog.e("OaidDataProvider", "reportClickHmsNext meets exception");
                    return;
                }
            case 19:
                ((PortraitRequester) this.target).requestPortrait();
                return;
            case 20:
                try {
                    PpsLog.debug("OaidSettingsUtil", "write NIL_UUID");
                    Context context2 = (Context) this.target;
                    // A null context or content resolver skips the write without logging; any
                    // Throwable from the write is caught and logged.
                    if (context2 != null) {
                        ContentResolver contentResolver = context2.getContentResolver();
                        if (contentResolver != null) {
                            // Writes the fixed identifier string together with the text "true"
                            // into the settings.
                            OaidSettingsUtils.writeOaidSettings(contentResolver, "00000000-0000-0000-0000-000000000000", Boolean.TRUE.toString());
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Throwable th2) {
                    AdsLogger.logError("exception happen ", "OaidSettingsUtil", th2);
                    return;
                }
            case 21:
                ((PermissionCallback) this.target).handle(0);
                return;
            case 22:
                flushPendingResult();
                return;
            case 23:
                RequestManager requestManager = (RequestManager) this.target;
                // Registers the request manager on its own lifecycle so it receives that
                // lifecycle's events.
                requestManager.lifecycle.addListener(requestManager);
                return;
            case 24:
                ((com.google.android.gms.ads.internal.overlay.OverlayController) this.target).closeOverlay();
                return;
            case 25:
                View view2 = (View) this.target;
                ((InputMethodManager) view2.getContext().getSystemService("input_method")).showSoftInput(view2, 1);
                return;
            case 26:
                new PpsReporter(((com.huawei.android.hms.ppskit.PpsSession) this.target).context).reportEvent("");
                return;
            case 27:
                ((com.yandex.metrica.MetricaReporter) this.target).reporter.flush();
                return;
            case 28:
                ErrorHandler errorHandler = (ErrorHandler) this.target;
                SessionState sessionState = (SessionState) errorHandler.session;
                // The session is reset to client state 0 with no connection before the error is
                // recorded, so the handler runs against an already-cleared session.
                sessionState.clientState = 0;
                sessionState.connection = null;
                ResultSink resultSink = ((SessionState) errorHandler.session).resultSink;
                ResponseResult responseResult = ErrorCodes.serviceDisconnected;
                resultSink.record(ErrorFactory.buildError(24, 6, responseResult));
                errorHandler.handle(responseResult);
                return;
            default:
                WakeLockHolder wakeLockHolder = (WakeLockHolder) this.target;
                // Runs under the holder's lock; a lock that is no longer held is left alone.
                synchronized (wakeLockHolder.lock) {
                    if (wakeLockHolder.isHeld()) {
                        Log.e("WakeLock", String.valueOf(wakeLockHolder.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                        wakeLockHolder.release();
                        // If a single release did not drop the lock, the holder is marked with
                        // state 1 and another timed release is scheduled.
                        if (wakeLockHolder.isHeld()) {
                            wakeLockHolder.state = 1;
                            wakeLockHolder.rescheduleRelease();
                            return;
                        }
                        return;
                    }
                    return;
                }
        }
    }
}
