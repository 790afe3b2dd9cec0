package com.e1c.mobile;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.window.layout.WindowMetricsCalculator;

import compat.ReceiverCompat;
import app.dispatch.TaskRunnable;
import launch.StartApplicationTask;
import app.credential.AndroidHelpers;

import com.e1c.mobile.common.NotificationUtils;
import com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl;
import com.e1c.mobile.nfc.ndef.records.InternalRecordNdef;
import com.e1c.mobile.statistics.StatisticsAppMetrica;
import com.e1c.mobile.videocalls.VideoCalls;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * Implements Runnable only so that onCreate can run run() on a new Thread; run() executes off the
 * UI thread and posts everything UI-related back with runOnUiThread.
 */
public class App extends ComponentActivity implements Runnable {
    /**
     * Assigned in every onStart and read by downloadFileWithUrl; a download requested before the
     * first onStart hits null inside its try block and returns id 0.
     */
    public static DownloadManager downloadManager;
    public static long lastDownloadTime;
    /**
     * -1 means the rotation has not been read yet; getDeviceOrientation fills it on first use and
     * returns the cached value after that.
     */
    public static int deviceOrientation = -1;
    public static int cachedPermissionState = -1;
    /**
     * Intent kept by startActivityOrDefer for a deferred launch, together with pendingRequestCode,
     * before AppActionRunnable(1) is posted to the UI thread.
     */
    public static Intent pendingIntent;
    /**
     * Starts true. The request 9500 branch of onActivityResult stores the real all-files-access
     * state here; once it is false, requestExternalStoragePermission reports a denial at once
     * instead of posting the settings request again, and a later successful check sets it back to
     * true.
     */
    public static boolean externalStorageManagerGranted = true;
    /**
     * Set when background location is asked for on API 30+ before foreground location is granted;
     * onRequestPermissionsResult then chains the background request after a granted 12349 result,
     * and clears the flag after any matched result.
     */
    public static boolean backgroundLocationPending;
    /**
     * Time of the last successful battery read; isLowBattery reuses batteryLevel for 30000 ms
     * after it.
     */
    public static long lastBatteryCheckTime;
    public static float batteryLevel;
    /**
     * Outcome of the last direct launch in startActivityOrDefer; true only when startActivity
     * threw ActivityNotFoundException.
     */
    public static boolean activityNotFound;
    public static int pendingRequestCode;
    /**
     * Set to 1 after a successful direct launch, and to the resultCode when a request 2000 result
     * arrives; startDeviceApplication resets it to 0 before each launch.
     */
    public static int deviceApplicationResult;
    /**
     * Data string and extras of the last request 2000 result; both are cleared by
     * startDeviceApplication and stay null when the result carries no Intent.
     */
    public static String activityResultData;
    public static Bundle activityResultExtras;
    /**
     * Result code and Intent of the last request 9000 result, stored as they are with no further
     * handling here.
     */
    public static int pendingResultCode;
    public static Intent pendingResultIntent;
    /**
     * The live activity instance. onCreate replaces it, and onDestroy of that same instance sets
     * it to null, which makes onDestroy end the process.
     */
    @SuppressLint("StaticFieldLeak")
    @Keep
    public static App sActivity;
    /**
     * Created once per process by reflection in onCreate; later instances see it non-null and do
     * not create or start it again.
     */
    @Keep
    public static Object sStatisticsAppMetricaObject;
    public static final PermissionRequest2 requestQueue = new PermissionRequest2(0);
    /**
     * Pending permission and settings requests. Each is added before its system request is made,
     * matched by comparing getFrameRate() with the request code, and removed once answered.
     */
    public static final ArrayList<FrameSource> pendingPermissionRequests = new ArrayList<>();
    /**
     * Chosen once per process from the SDK level in the static block below.
     */
    public static final String[] mediaPermissions;
    public static final String[] audioPermissions;
    public static final String[] storagePermissions;
    /**
     * Ids of enqueued downloads. An empty list on entry to downloadFileWithUrl means the
     * completion receiver must be registered; a non-empty list in onDestroy means it must be
     * unregistered.
     */
    public static final ArrayList<Long> downloadIds;
    public static final SystemBroadcastReceiver downloadReceiver;
    /**
     * Proximity sensor, its listener and the wake lock; all three are set together when the sensor
     * is activated and cleared together when it is deactivated.
     */
    public static PowerManager.WakeLock proximityWakeLock;
    public static Sensor proximitySensor;
    public static IceServer proximityListener;
    /**
     * Receives NFC tags from onNewIntent; while it is null, NFC intents are not passed on.
     */
    public NfcTagListener nfcTagHandler;
    /**
     * Orientation from the last configuration seen, so onConfigurationChanged calls onRotate only
     * when the orientation really changes.
     */
    public int lastOrientation;
    /**
     * Locale from the last configuration seen; a different locale in onConfigurationChanged
     * triggers NativeOnLocaleChanged once.
     */
    public Locale currentLocale;
    /**
     * State of the floating context action mode. startContextActionMode builds it,
     * cleanUpActionMode removes its listeners and closeActionMode finishes it.
     */
    public ActionModeOwner actionMode;
    public ActionModePreDrawListener actionModePreDrawListener;
    public View actionModeView;
    public OverflowMenuHelper actionModeHelper;
    /**
     * Whether the last key down was handled by the framework, so that the matching key up is also
     * treated as handled and is not sent to native code.
     */
    public boolean keyDownConsumed;
    /**
     * Next slot in processResultIds; openURLWithType uses slot + 1000 as the request code and
     * advances the slot modulo 100.
     */
    public int activityResultIndex;
    public int legacyCounter;
    public OrientationListener orientationListener;
    public boolean initialized;
    /**
     * Native root view installed by show(). It is null while only the splash is shown, and several
     * lifecycle paths check this before calling native code.
     */
    public ViewGroup contentView;
    /**
     * True between onStart and onStop; isActive returns it and show() reports it to native code.
     */
    public boolean started;
    /**
     * The int is the kind code each observer is built with. onCreate registers imageVideoObserver
     * for images and video and audioObserver for audio, with descendant URIs included.
     */
    public final ContentChangeObserver defaultObserver = new ContentChangeObserver(this, new Handler(), 0);
    public final ContentChangeObserver imageVideoObserver = new ContentChangeObserver(this, new Handler(), 1);
    public final ContentChangeObserver audioObserver = new ContentChangeObserver(this, new Handler(), 2);
    /**
     * Listeners receive start, resume, pause, stop, rotate and destroy callbacks; onCreate moves
     * them from a previous instance to the new one.
     */
    public final ArrayList<LifecycleListener> lifecycleListeners = new ArrayList<>();
    public ScreenInsets windowState = new ScreenInsets();
    /**
     * Ids indexed by request code minus 1000 and minus 10000 respectively, so codes 1000–1099 and
     * 10000–10099 are decoded as slots in onActivityResult.
     */
    public final long[] processResultIds = new long[100];
    public final long[] activityResultIds = new long[100];

    static {
        int sdk = Build.VERSION.SDK_INT;
        // API 34+ adds the user-selected visual media permission to the two API 33 media
        // permissions; below API 33 the single external-storage read permission covers media.
        mediaPermissions =
                (sdk >= 34)
                        ? new String[]{
                        "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VIDEO",
                        "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
                } : (
                        (sdk >= 33) ? new String[]{
                                "android.permission.READ_MEDIA_IMAGES",
                                "android.permission.READ_MEDIA_VIDEO"
                        } :
                                new String[]{
                                        "android.permission.READ_EXTERNAL_STORAGE"
                                });
        audioPermissions = (sdk >= 33)
                ? new String[]{"android.permission.READ_MEDIA_AUDIO"}
                : new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        // Used only below API 30; from API 30, external storage goes through the all-files-access
        // check instead.
        storagePermissions = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        };
        downloadIds = new ArrayList<>();
        downloadReceiver = new SystemBroadcastReceiver(2);
        proximityWakeLock = null;
        proximitySensor = null;
        proximityListener = null;
    }

    /**
     * Looks up a string resource of the app by its resource name. getIdentifier returns 0 when no
     * resource has that name, and null is then returned so callers can fall back to a native
     * string table.
     */
    public static String getStringByName(String name) {
        Resources resources = sActivity.getResources();
        int identifier =
                resources.getIdentifier(name, "string", sActivity.getPackageName());
        if (identifier > 0) {
            return resources.getString(identifier);
        }

        return null;
    }

    /**
     * Calls VideoCalls.processAnswerIntent by reflection; any failure is printed and swallowed, so
     * onCreate and onNewIntent never fail because of it.
     */
    public static void handleVideoCallIntent(Intent intent) {
        try {
            VideoCalls.class.getDeclaredMethod("processAnswerIntent", Intent.class)
                    .invoke(null, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the app's own resource text and falls back to the native string; it requests every
     * entry of mediaPermissions under request code 12361.
     */
    public static boolean requestPhotoLibraryPermission(long timestamp) {
        String message = getStringByName("permission_request_image_video");
        if (message == null) {
            message = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_PHOTO_VIDEO_LIBRARY");
        }

        return requestPermissionsWithRationale(
                timestamp, App.mediaPermissions, message, 12361, false, null);
    }

    /**
     * Returns true only when the answer is already known to be yes: below API 23, or when every
     * permission is granted and, with checkPermissions, each one is recorded in prefs.dat.
     * Otherwise it queues a CallbackRequest under requestCode and returns false, and the answer
     * arrives later through onRequestPermissionsResult as NativeOnPermission(timestamp, granted)
     * and callback. Example: CAMERA not granted and previously denied, so showRationale is true;
     * PermissionRationaleTask is posted and false is returned.
     */
    public static boolean requestPermissionsWithRationale(long timestamp,
                                                          String[] permissions, String message,
                                                          int requestCode, boolean checkPermissions,
                                                          PermissionResultConsumer callback) {
        boolean granted = true;
        // Below API 23 permissions are granted at install, so true is returned with nothing
        // queued.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean showRationale = false;
            // granted becomes false if any permission is missing; showRationale becomes true if
            // the system asks for a rationale for any of the missing ones.
            for (String permission : permissions) {
                if (App.sActivity.checkSelfPermission(permission) != 0) {
                    showRationale |= App.sActivity.shouldShowRequestPermissionRationale(permission);
                    granted = false;
                }
            }

            ArrayList<FrameSource> requests = App.pendingPermissionRequests;
            if (checkPermissions && granted) {
                boolean allwinner = Utils.isAllwinnerDevice;
                SharedPreferences preferences =
                        App.sActivity.getSharedPreferences("prefs.dat", 0);
                // The explanation is shown until every permission has been recorded as granted once
                boolean recorded = permissions.length > 0;
                // Example: for the three SMS permissions with only SEND_SMS stored, recorded ends
                // false and the explanation is shown again.
                for (String permission : permissions) {
                    if (!preferences.contains(permission)) {
                        recorded = false;
                        break;
                    }
                }

                // Even though everything is granted, the explanation step runs first: the queued
                // entry carries 1 instead of 0 and PermissionRequest is posted to the UI thread,
                // so the caller must wait for the asynchronous answer.
                if (!recorded) {
                    CallbackRequest request = new CallbackRequest(requestCode, timestamp,
                            callback, 1);
                    requests.add(request);
                    App.sActivity.runOnUiThread(
                            new PermissionRequest(message, permissions,
                                    requestCode, timestamp, request, callback)
                    );
                    return false;
                }
            }

            // Missing permissions are queued under requestCode; when a rationale is due the
            // message is shown first on the UI thread, otherwise the system dialog is requested
            // straight away.
            if (!granted) {
                requests.add(new CallbackRequest(requestCode, timestamp, callback, 0));
                if (showRationale) {
                    App.sActivity.runOnUiThread(
                            new PermissionRationaleTask(permissions, requestCode, message)
                    );
                } else {
                    App.sActivity.requestPermissions(permissions, requestCode);
                }
            }
        }

        return granted;
    }

    /**
     * One combined request for all three SMS permissions under code 12358, with the explanation
     * step on; used when the app defines a permission_request_sms string.
     */
    public static boolean requestSmsPermissions(long timestamp, String message) {
        return requestPermissionsWithRationale(timestamp
                , new String[]{
                        "android.permission.SEND_SMS",
                        "android.permission.RECEIVE_SMS",
                        "android.permission.READ_SMS"}
                , message
                , 12358
                , true
                , null
        );
    }

    /**
     * The UIEdit or UIWeb that holds the focus, and the UIEdit whose soft keyboard is shown; a touch
     * down on a UIView outside them hides that keyboard (UIView.onTouchEvent).
     */
    public View activeView;
    public UIEdit activeInput;

    /**
     * Called when a UIEdit or UIWeb gains or loses the focus; losing it also drops the keyboard
     * that it showed.
     */
    public final void setActiveView(View view, boolean focused) {
        if (focused) {
            this.activeView = view;
        } else {
            // Only references that still point at this view are cleared, so focus lost late by an
            // old view does not drop the newer active view or input.
            if (this.activeView == view) {
                this.activeView = null;
            }
            if (this.activeInput == view) {
                this.activeInput = null;
            }
        }
    }

    /**
     * Dereferences activeInput without a check, so callers must only call this while a
     * keyboard-owning UIEdit is set; the field is cleared before hideKeyboard runs.
     */
    public final void onOutsideTouch() {
        UIEdit input = this.activeInput;
        this.activeInput = null;
        input.hideKeyboard();
    }

    /**
     * Removes focus from view without letting it move to another descendant. The content root is
     * made focusable so it can take the focus, and descendant focusability is set to
     * FOCUS_BLOCK_DESCENDANTS (393216) only for the clearFocus call, then restored. Returns false
     * when there is no activity or no native root view.
     */
    public static boolean clearFocusFrom(View view) {
        App activity = App.sActivity;
        if (activity == null) {
            return false;
        }

        ViewGroup content = activity.contentView;
        if (content != null) {
            content.setFocusableInTouchMode(true);
            content.setFocusable(true);
            int focusability = content.getDescendantFocusability();
            content.setDescendantFocusability(393216);
            view.clearFocus();
            content.setDescendantFocusability(focusability);
            return true;
        }

        return false;
    }

    /**
     * Direct mode starts the activity at once and returns false only on ActivityNotFoundException.
     * Deferred mode stores the intent and request code, marks requestQueue ready under its lock,
     * posts AppActionRunnable(1) to the UI thread, calls signal, and returns true because
     * activityNotFound was reset at entry.
     */
    public static boolean startActivityOrDefer(Intent intent,
                                               boolean pending, int requestCode) {
        App.activityNotFound = false;
        if (!pending) {
            try {
                App.sActivity.startActivity(intent);
                App.deviceApplicationResult = 1;
            } catch (ActivityNotFoundException e) {
                System.out.println("Activity not found: " + intent);
                App.activityNotFound = true;
            }
        } else {
            App.pendingIntent = intent;
            App.pendingRequestCode = requestCode;
            PermissionRequest2 queue = App.requestQueue;
            synchronized (queue) {
                queue.ready = true;
            }
            App.sActivity.runOnUiThread(new AppActionRunnable(1));
            queue.signal();
        }

        return !App.activityNotFound;
    }

    @Keep
    public static Bitmap createSnapshot() {
        App activity = App.sActivity;
        if (activity != null) {
            View content = activity.contentView;
            if (content != null) {
                if (content.getWidth() > 0 && content.getHeight() > 0) {
                    Bitmap bitmap =
                            Bitmap.createBitmap(content.getWidth(), content.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                    content.draw(new Canvas(bitmap));
                    return bitmap;
                }
            }
        }

        return null;
    }

    @SuppressLint(value = "UnspecifiedRegisterReceiverFlag")
    @Keep
    public static long downloadFileWithUrl(String url, String filePath) {
        long downloadId;
        synchronized (App.downloadIds) {
            if (App.downloadIds.isEmpty()) {
                if (Build.VERSION.SDK_INT >= 33) {
                    ReceiverCompat.register(App.sActivity,
                            App.downloadReceiver
                            , new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
                } else {
                    App.sActivity.registerReceiver(App.downloadReceiver
                            , new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
                }
            }

            downloadId = 0;
            try {
                downloadId = App.downloadManager.enqueue(new DownloadManager.Request(Uri.parse(
                        url)).setAllowedNetworkTypes(3).
                        setAllowedOverRoaming(false).setVisibleInDownloadsUi(true).
                        setNotificationVisibility(1).
                        setDestinationUri(Uri.fromFile(new File(filePath))));
                App.downloadIds.add(Long.valueOf(downloadId));
            } catch (Exception e) {
            }
        }

        return downloadId;
    }

    @Keep
    public static void exit() {
        Activity activity = App.sActivity;
        if (activity != null) {
            activity.runOnUiThread(new AppActionRunnable(0));
        }
    }

    @Keep
    public static boolean externalStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT < 30) {
            return App.hasPermissions(App.storagePermissions);
        }

        boolean granted = Environment.isExternalStorageManager();
        if (granted) {
            App.externalStorageManagerGranted = true;
        }

        return granted;
    }

    @Keep
    public static boolean forceRequestImageAndVideoLibrariesPermission(
            long timestamp) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 34 && App.hasPermissions(new String[]{"android.permission.READ_MEDIA_VISUAL_USER_SELECTED"})) {
            return App.requestPhotoLibraryPermission(timestamp);
        }

        if (sdk >= 23) {
            for (String permission : App.mediaPermissions) {
                if (App.sActivity.shouldShowRequestPermissionRationale(permission)) {
                    return App.requestPhotoLibraryPermission(timestamp);
                }
            }
        }

        App.sActivity.runOnUiThread(new PermissionRequestTask(timestamp, 3));
        return false;
    }

    @Keep
    public static String getActivityResultData() {
        return App.activityResultData;
    }

    @Keep
    public static Bundle getActivityResultExtrasData() {
        return App.activityResultExtras;
    }

    @Keep
    public static int getDeviceOrientation() {
        if (App.deviceOrientation == -1) {
            boolean allwinner = Utils.isAllwinnerDevice;
            App.deviceOrientation =
                    Utils.getScreenRotation(
                            App.sActivity.getWindowManager().getDefaultDisplay().getRotation());
        }

        return App.deviceOrientation;
    }

    @Keep
    public static int getElementTypeCode(Object value) {
        Class type = value.getClass();
        if (type.equals(Byte.class)) {
            return 0;
        }
        if (type.equals(Character.class)) {
            return 1;
        }
        if (type.equals(Double.class)) {
            return 2;
        }
        if (type.equals(Float.class)) {
            return 3;
        }
        if (type.equals(Integer.class)) {
            return 4;
        }
        if (type.equals(Long.class)) {
            return 5;
        }
        if (type.equals(Short.class)) {
            return 6;
        }
        if (type.equals(Boolean.class)) {
            return 7;
        }
        if (type.equals(String.class)) {
            return 8;
        }
        if (type.equals(Bundle.class)) {
            return 9;
        }
        // Uri is abstract and real values are subclasses, so instanceof is used instead of an
        // exact class match.
        if (value instanceof Uri) {
            return 10;
        }
        if (type.equals(Bitmap.class)) {
            return 11;
        }
        if (type.equals(Account.class)) {
            return 12;
        }
        if (type.equals(Address.class)) {
            return 13;
        }
        if (type.equals(Location.class)) {
            return 14;
        }
        if (type.equals(byte[].class)) {
            return 20;
        }
        if (type.equals(char[].class)) {
            return 21;
        }
        if (type.equals(double[].class)) {
            return 22;
        }
        if (type.equals(float[].class)) {
            return 23;
        }
        if (type.equals(int[].class)) {
            return 24;
        }
        if (type.equals(long[].class)) {
            return 25;
        }
        if (type.equals(short[].class)) {
            return 26;
        }
        if (type.equals(boolean[].class)) {
            return 27;
        }
        if (type.equals(String[].class)) {
            return 28;
        }
        // An empty Parcelable[], or one whose first element is of another type or null, falls
        // through and ends as -1.
        if (type.equals(Parcelable[].class)) {
            Parcelable[] parcelables = (Parcelable[]) value;
            if (parcelables.length > 0) {
                Parcelable first = parcelables[0];
                if (first instanceof Uri) {
                    return 29;
                }
                if (first instanceof Bitmap) {
                    return 30;
                }
                if (first instanceof Account) {
                    return 31;
                }
                if (first instanceof Address) {
                    return 32;
                }
                if (first instanceof Location) {
                    return 33;
                }
            }
        }
        if (type.equals(InternalRecordNdef[].class)) {
            return 34;
        }
        if (value instanceof ArrayList && !((ArrayList) value).isEmpty()) {
            // Lists are classified by element 0. An empty ArrayList falls through and ends as -1.
            Object first = ((ArrayList) value).get(0);
            if (first instanceof String) {
                return 40;
            }
            if (first instanceof Uri) {
                return 41;
            }
            if (first instanceof Bitmap) {
                return 42;
            }
            if (first instanceof Account) {
                return 43;
            }
            if (first instanceof Address) {
                return 44;
            }
            if (first instanceof Location) {
                return 45;
            }
        }

        return -1;
    }

    /**
     * Together with getElementsKeys and getElementTypeCode, this lets a caller list a Bundle's
     * keys, fetch each value, and classify it.
     */
    @Keep
    public static Object getElementValue(Bundle bundle, String key) {
        return bundle.get(key);
    }

    @Keep
    public static String[] getElementsKeys(Bundle bundle) {
        Set<String> keys = bundle.keySet();
        String[] result = new String[keys.size()];
        keys.toArray(result);
        return result;
    }

    @Keep
    public static String getLastScreenshotLocation() {
        String dcimPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath();
        String separator = File.separator;
        String latest = App.findLatestFile(new File(dcimPath + separator + "Screenshots"));
        if (!latest.isEmpty()) {
            return latest;
        }

        return App.findLatestFile(new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).
                        getAbsolutePath() + separator + "Screenshots"));
    }

    @Keep
    public static int getOSInterfaceTheme() {
        int uiMode = App.sActivity.getResources().getConfiguration().uiMode;
        switch (uiMode & 0x30) {
            case 16: {
                return 1;
            }
            case 32: {
                return 2;
            }
        }

        return 0;
    }

    @Keep
    public static boolean hasFullAccessToPhotoLibrary() {
        if (Build.VERSION.SDK_INT >= 33) {
            return AndroidHelpers.checkMediaImagesPermission(App.sActivity) ==
                    0 && AndroidHelpers.checkReadMediaVideoPermission(App.sActivity
            ) == 0;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            return AndroidHelpers.checkReadExternalStoragePermission(App.
                    sActivity) == 0;
        }

        return Utils.hasPermissions(
                new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
    }

    @Keep
    public static void hideContextMenu() {
        App activity = App.sActivity;
        if (activity != null) {
            activity.closeActionMode();
        }
    }

    @Keep
    public static boolean isHardKeyboardConnected() {
        int keyboard = App.sActivity.getResources().getConfiguration().keyboard;
        switch (keyboard) {
            case 0: {
                return false;
            }
            case 1: {
                return false;
            }
        }

        return true;
    }

    @Keep
    public static boolean isInterfaceOrientationSupported(int orientation) {
        return App.sActivity != null;
    }

    @Keep
    public static boolean isLowBattery() {
        long now = System.currentTimeMillis();
        Context context = App.sActivity;
        if (context != null && ((App.lastBatteryCheckTime == 0) ||
                (now - App.lastBatteryCheckTime >= 30000))) {
            Intent batteryStatus =
                    context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"))
            ;
            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra("level", -1);
                int scale = batteryStatus.getIntExtra("scale", -1);
                if ((level >= 0) && (scale >= 0)) {
                    App.batteryLevel = ((float) level) / scale;
                    App.lastBatteryCheckTime = now;
                }
            }
        }

        return App.batteryLevel <= 0.11f;
    }

    @Keep
    public static void keepScreenOn(boolean on) {
        if (on) {
            App.sActivity.getWindow().addFlags(128);
        } else {
            App.sActivity.getWindow().clearFlags(128);
        }
    }

    @SuppressLint(value = "WakelockTimeout")
    @Keep
    public static void makeProximitySensorActive(boolean active) {
        if (active) {
            SensorManager sensorManager = (SensorManager) App.sActivity.getSystemService(Context.SENSOR_SERVICE)
            ;
            App.proximitySensor = sensorManager.getDefaultSensor(8);
            if (App.proximitySensor == null) {
                return;
            }

            App.proximityListener = new IceServer();
            sensorManager.registerListener(App.proximityListener, App.proximitySensor,
                    3);
            App.proximityWakeLock =
                    ((PowerManager) App.sActivity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ProximityWakeLock:")
                    ;
            if (!App.proximityWakeLock.isHeld()) {
                App.proximityWakeLock.acquire();
            }
        } else {
            if (App.proximitySensor == null) {
                return;
            }

            ((SensorManager) App.sActivity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(App.proximityListener
                    , App.proximitySensor);
            if (App.proximityWakeLock != null && App.proximityWakeLock.isHeld()) {
                App.proximityWakeLock.release();
            }

            App.proximitySensor = null;
            App.proximityWakeLock = null;
            App.proximityListener = null;
        }
    }

    @Keep
    public static void openSystemSetting(int type) {
        if (type == 0) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", App.sActivity.getPackageName());
            intent.putExtra("app_uid",
                    App.sActivity.getApplicationInfo().uid);
            intent.putExtra("android.provider.extra.APP_PACKAGE",
                    App.sActivity.getPackageName());
            App.sActivity.startActivity(intent);
        }
    }

    @SuppressLint(value = {"DefaultLocale"})
    @Keep
    public static boolean openURLWithType(String url, String type,
                                          long timestamp) {
        if (App.sActivity != null) {
            Intent intent = new Intent();
            intent.setAction(type.equalsIgnoreCase("tel") ? "android.intent.action.DIAL" :
                    "android.intent.action.VIEW");
            intent.setFlags(67108867);
            Uri uri = ExFileProvider.toContentUri(App.sActivity, url);
            if (type.equalsIgnoreCase("file")) {
                int dot = url.lastIndexOf(46);
                if (dot > 0) {
                    String extension = url.substring(dot + 1).toLowerCase();
                    intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                    );
                } else {
                    intent.setData(uri);
                }
            } else {
                intent.setData(uri);
            }

            try {
                App activity = App.sActivity;
                // The timestamp is stored in the current slot and the request code is slot + 1000,
                // so onActivityResult can report NativeSetProcessResult(timestamp, resultCode).
                // The slot advances only after a successful start and wraps from 99 to 0, so the
                // 101st outstanding launch reuses the oldest slot.
                activity.processResultIds[activity.activityResultIndex] = timestamp;
                activity.startActivityForResult(intent, activity.activityResultIndex + 1000)
                ;
                App current = App.sActivity;
                current.activityResultIndex = (current.activityResultIndex + 1) % current.processResultIds.length;
                return true;
            } catch (Throwable e) {
                PrintStream out = System.out;
                out.println("Activity not found: " + intent);
                out.println("error: " + e);
                return false;
            }
        }

        return false;
    }

    private static native void NativeOnMultimediaContentChanged(int type);

    /**
     * Public wrappers so that other classes can reach these private native methods.
     */
    public static void onMultimediaContentChanged(int type) {
        App.NativeOnMultimediaContentChanged(type);
    }

    private static native void NativeDownloadTaskComplete(long downloadId);

    public static void onDownloadTaskComplete(long downloadId) {
        App.NativeDownloadTaskComplete(downloadId);
    }

    @Keep
    public static boolean requestAudioLibraryPermission(long timestamp) {
        String message = getStringByName("permission_request_audio");
        if (message == null) {
            message = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_MUSIC_LIBRARY");
        }

        return requestPermissionsWithRationale(timestamp, App.audioPermissions,
                message, 12362, false, null);
    }

    @Keep
    public static boolean requestBackgroundGeolocationPermission(long timestamp) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk == 29) {
            String message = getLocalizedString("permission_request_background_geolocation",
                            "IDS_PERMISSION_REQUEST_BACKGROUND_GEOLOCATION");
            String[] permissions = new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"
                    , "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}
            ;
            return requestPermissionsWithRationale(timestamp, permissions,
                    message, 12349, false, null);
        }

        boolean granted = App.requestGeolocationPermission(timestamp);
        if (sdk >= 30) {
            if (granted) {
                return requestPermissionsWithRationale(
                        timestamp, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"},
                        getLocalizedString("permission_request_background_geolocation",
                                             "IDS_PERMISSION_REQUEST_BACKGROUND_GEOLOCATION")
                        , 12350, false, null);
            }

            App.backgroundLocationPending = true;
            return granted;
        }

        return granted;
    }

    @Keep
    public static boolean requestBluetoothPrintersPermission(long timestamp) {
        if (Build.VERSION.SDK_INT >= 31) {
            return requestPermissionsWithRationale(timestamp,
                    new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"},
                    getLocalizedString("permission_request_bluetooth_printers",
                            "IDS_PERMISSION_REQUEST_BLUETOOTH_PRINTERS"), 12360, false, null);
        }

        return true;
    }

    @Keep
    public static boolean requestCalendarPermission(long timestamp) {
        return requestPermissionsWithRationale(timestamp,
                new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.GET_ACCOUNTS"},
                getLocalizedString("permission_request_calendar",
                        "IDS_PERMISSION_REQUEST_CALENDAR"), 12347, false, null);
    }

    @Keep
    public static boolean requestCameraPermission(long timestamp) {
        return requestPermissionsWithRationale(timestamp,
                new String[]{"android.permission.CAMERA"},
                getLocalizedString("permission_request_camera",
                                     "IDS_PERMISSION_REQUEST_CAMERA")
                , 12345, false, null);
    }

    @Keep
    public static boolean requestContactsPermission(long timestamp) {
        return requestPermissionsWithRationale(timestamp,
                new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"},
                getLocalizedString("permission_request_contacts",
                        "IDS_PERMISSION_REQUEST_CONTACTS"), 12348, false, null);
    }

    @Keep
    public static boolean requestDialNumberPermission(long timestamp) {
        String message = getStringByName("permission_request_phone");
        if (message == null) {
            message = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_CALL_PHONE");
        }

        return requestPermissionsWithRationale(timestamp
                , new String[]{"android.permission.CALL_PHONE"}
                , message
                , 12352
                , true
                , null
        );
    }

    @Keep
    public static boolean requestExternalStoragePermission(long timestamp) {
        if (Build.VERSION.SDK_INT < 30) {
            String message = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_EXTERNAL_STORAGE")
            ;
            return requestPermissionsWithRationale(timestamp, App.storagePermissions
                    , message
                    , 12351
                    , false
                    , null
            );
        }

        if (Environment.isExternalStorageManager()) {
            App.externalStorageManagerGranted = true;
            App.NativeOnPermission(timestamp, true);
            return true;
        }

        if (!App.externalStorageManagerGranted) {
            App.NativeOnPermission(timestamp, false);
            return true;
        }

        App.sActivity.runOnUiThread(new PermissionRequestTask(timestamp, 2));
        return false;
    }

    @Keep
    public static boolean requestGeolocationPermission(long timestamp) {
        return requestPermissionsWithRationale(timestamp
                , new String[]{
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS"}
                , getLocalizedString("permission_request_geolocation",
                        "IDS_PERMISSION_REQUEST_GEOLOCATION")
                , 12349
                , false
                , null);
    }

    @Keep
    public static boolean requestHandlePhoneCallsPermission(long timestamp) {
        String message = getStringByName("permission_request_call_log");
        if (message != null) {
            return requestPermissionsWithRationale(timestamp
                    , new String[]{
                            "android.permission.READ_CALL_LOG",
                            "android.permission.PROCESS_OUTGOING_CALLS",
                            "android.permission.READ_PHONE_STATE"}, message
                    , 12359, true, null
            );
        }

        return requestPermissionsWithRationale(timestamp
                , new String[]{
                        "android.permission.READ_CALL_LOG",
                        "android.permission.PROCESS_OUTGOING_CALLS",
                        "android.permission.READ_PHONE_STATE"}
                , Utils.NativeLoadString("IDS_PERMISSION_REQUEST_HANDLE_PHONE_CALLS")
                , 12353
                , true
                , null
        );
    }

    @Keep
    public static boolean requestImageAndVideoLibrariesPermission(
            long timestamp) {
        int sdk = Build.VERSION.SDK_INT;
        boolean granted;
        if (sdk >= 34) {
            granted = App.hasPermissions(new String[]{"android.permission.READ_MEDIA_VISUAL_USER_SELECTED"});
        } else if (sdk >= 33) {
            granted = App.hasPermissions(new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"});
        } else {
            granted = App.hasPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        }

        if (granted) {
            return true;
        }

        return App.requestPhotoLibraryPermission(timestamp);
    }

    @Keep
    public static boolean requestMicrophonePermission(long timestamp) {
        return requestPermissionsWithRationale(timestamp,
                new String[]{"android.permission.RECORD_AUDIO"},
                getLocalizedString("permission_request_microphone",
                                     "IDS_PERMISSION_REQUEST_MICROPHONE"),
                12346, false, null);
    }

    @Keep
    public static boolean requestPhoneNumbersPermission(long timestamp) {
        if (SystemUtils.isMiui()) {
            App activity = App.sActivity;
            if ((!SystemUtils.checkAppOp(activity, 10020) || !SystemUtils.checkAppOp(activity, 10021)) &&
                    !App.sActivity.getSharedPreferences("MiuiHelper", 0).getBoolean("SettingsShown", false)
            ) {
                Activity current = App.sActivity;
                String message = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_MIUI_SHOW_WHEN_LOCK");
                current.runOnUiThread(new TaskRunnable(current, 13, message));
            }
        }

        if (Build.VERSION.SDK_INT >= 31) {
            return App.requestPermissionsWithRationale(timestamp
                    , new String[]{"android.permission.READ_PHONE_NUMBERS"}
                    , Utils.NativeLoadString("IDS_PERMISSION_REQUEST_READ_PHONE_NUMBERS")
                    , 12364
                    , false
                    , null
            );
        }

        return true;
    }

    @Keep
    public static boolean requestPostNotificationPermission(long timestamp) {
        if (Build.VERSION.SDK_INT >= 33) {
            String message = getStringByName("permission_post_notifications");
            if (message == null) {
                message = Utils.NativeLoadString("IDS_PERMISSION_REQUEST_POST_NOTIFICATIONS");
            }

            return requestPermissionsWithRationale(timestamp,
                    new String[]{"android.permission.POST_NOTIFICATIONS"},
                    message, 12363,
                    false, null);
        }

        return true;
    }

    @Keep
    public static boolean requestReadCallLogPermission(long timestamp) {
        String message = getStringByName("permission_request_call_log");
        if (message != null) {
            return requestPermissionsWithRationale(timestamp
                    , new String[]{
                            "android.permission.READ_CALL_LOG",
                            "android.permission.PROCESS_OUTGOING_CALLS",
                            "android.permission.READ_PHONE_STATE"}, message
                    , 12359, true, null
            );
        }

        return requestPermissionsWithRationale(timestamp
                , new String[]{"android.permission.READ_CALL_LOG"}
                , Utils.NativeLoadString("IDS_PERMISSION_REQUEST_READ_CALL_LOG")
                , 12354, true, null
        );
    }

    @Keep
    public static boolean requestReadSMSLogPermission(long timestamp) {
        String message = getStringByName("permission_request_sms");
        if (message != null) {
            return App.requestSmsPermissions(timestamp, message);
        }

        return requestPermissionsWithRationale(timestamp
                , new String[]{"android.permission.READ_SMS"}
                , Utils.NativeLoadString("IDS_PERMISSION_REQUEST_READ_SMS_LOG")
                , 12357, true, null
        );
    }

    @Keep
    public static boolean requestReceiveSMSPermission(long timestamp) {
        String message = getStringByName("permission_request_sms");
        if (message != null) {
            return App.requestSmsPermissions(timestamp, message);
        }

        return requestPermissionsWithRationale(timestamp
                , new String[]{"android.permission.RECEIVE_SMS"}
                , Utils.NativeLoadString("IDS_PERMISSION_REQUEST_RECEIVE_SMS")
                , 12356, true, null
        );
    }

    @Keep
    public static boolean requestSendSMSPermission(long timestamp) {
        String message = getStringByName("permission_request_sms");
        if (message != null) {
            return App.requestSmsPermissions(timestamp, message);
        }

        return requestPermissionsWithRationale(timestamp
                , new String[]{"android.permission.SEND_SMS"}
                , Utils.NativeLoadString("IDS_PERMISSION_REQUEST_SEND_SMS")
                , 12355, true, null
        );
    }

    @Keep
    public static void setInterfaceOrientation(int orientation) {
        if (App.isInterfaceOrientationSupported(orientation)) {
            App.sActivity.setRequestedOrientation(orientation);
        }
    }

    @Keep
    public static void setOSInterfaceTheme(int theme) {
        int currentMode = AppCompatDelegate.getDefaultNightMode();
        int mode;
        if (theme != 1) {
            if (theme != 2) {
                theme = getOSInterfaceTheme();
                mode = -1;
            } else {
                mode = 2;
            }
        } else {
            mode = 1;
        }

        if (currentMode != mode) {
            AppCompatDelegate.setDefaultNightMode(mode);

            // Light system bar appearance follows the light theme
            Window window = App.sActivity.getWindow();
            // Light status bars, which use dark icons, are set only for the light theme.
            new WindowInsetsControllerCompat(window, App.sActivity.getWindow().getDecorView())
                    .setAppearanceLightStatusBars(theme == 1);
        }
    }

    @Keep
    public static boolean shareData(String[] items, boolean[] isText, String mimeType, String title) {
        if (App.sActivity != null) {
            Intent intent = new Intent();
            ArrayList<String> texts = new ArrayList<>();
            ArrayList<Uri> streams = new ArrayList<>();
            ArrayList<String> extensions = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                if (isText[i]) {
                    texts.add(items[i]);
                } else {
                    try {
                        String path = items[i];
                        int dot = path.lastIndexOf(46);
                        if (dot > 0) {
                            extensions.add(path.substring(dot + 1).toLowerCase());
                        }
                        streams.add(ExFileProvider.toContentUri(App.sActivity, path));
                    } catch (Exception ignored) {
                    }
                }
            }

            // One value goes in as a plain extra and more than one as a list extra, matching SEND
            // versus SEND_MULTIPLE below.
            if (texts.size() > 1) {
                intent.putStringArrayListExtra("android.intent.extra.TEXT", texts);
            } else if (texts.size() == 1) {
                intent.putExtra("android.intent.extra.TEXT", texts.get(0));
            }

            if (streams.size() > 1) {
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", streams);
            } else if (streams.size() == 1) {
                intent.putExtra("android.intent.extra.STREAM", (Parcelable) streams.get(0));
            }

            if (mimeType.trim().isEmpty()) {
                if (!extensions.isEmpty()) {
                    boolean allwinner = Utils.isAllwinnerDevice;
                    // Common MIME type of all files, with "*" for the parts that differ
                    String mainType = null;
                    String subType = null;
                    for (String extension : extensions) {
                        String extensionType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if (extensionType == null) {
                            extensionType = "*/*";
                        }
                        String[] parts = extensionType.split("/");
                        if (mainType == null) {
                            mainType = parts[0];
                        } else if (mainType.compareTo(parts[0]) != 0) {
                            mainType = "*";
                        }
                        if (subType == null) {
                            subType = parts[1];
                            continue;
                        }
                        if (subType.compareTo(parts[1]) != 0) {
                            subType = "*";
                        }
                    }
                    mimeType = mainType + "/" + subType;
                } else if (!texts.isEmpty()) {
                    mimeType = "text/plain";
                } else {
                    mimeType = "*/*";
                }
            }

            // One text plus one file still uses SEND; two of either kind switches to
            // SEND_MULTIPLE.
            intent.setAction(texts.size() <= 1 && streams.size() <= 1 ? "android.intent.action.SEND"
                    : "android.intent.action.SEND_MULTIPLE");
            // Read and write URI grant flags (3) are set on both the share intent and the chooser
            // wrapping it.
            intent.addFlags(3);
            intent.setType(mimeType);
            try {
                // An empty title becomes null, so the system's default chooser title is used.
                Intent chooser = Intent.createChooser(intent, title.isEmpty() ? null : title);
                chooser.addFlags(3);
                App.sActivity.startActivity(chooser);
                return true;
            } catch (ActivityNotFoundException e) {
                System.out.println("Activity not found: " + e);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    @Keep
    public static void show(IView view) {
        App activity = App.sActivity;
        ViewGroup group = (ViewGroup) view;
        activity.toString();
        if (group != null) {
            group.getChildCount();
        }

        View current = activity.contentView;
        if (current != null) {
            Animation animation = current.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
        }

        activity.contentView = group;
        if (group != null) {
            ((UIView) group).rootContent = true;
            ViewCompat.setOnApplyWindowInsetsListener(group, new ContentInsetsListener(activity));
            activity.setContentView(activity.contentView);
            App.NativeApplicationStateChanged(activity.started);
        }
    }

    @Keep
    public static int startDeviceApplication(Intent intent, boolean pending) {
        int result = 0;
        App.deviceApplicationResult = 0;
        App.activityResultData = null;
        App.activityResultExtras = null;
        if (App.sActivity != null) {
            intent.addFlags(3);
            if (App.startActivityOrDefer(intent, pending, 2000)) {
                result = App.deviceApplicationResult;
            }
        }

        return result;
    }

    @Keep
    public static void startDeviceApplicationAsync(Intent intent, long timestamp) {
        if (App.sActivity != null) {
            intent.addFlags(3);
            App.sActivity.runOnUiThread(new StartApplicationTask(intent, timestamp));
        }
    }

    /**
     * True only if every permission is granted; true for an empty array and below API 23.
     */
    public static boolean hasPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (App.sActivity.checkSelfPermission(permission) != 0) {
                    return false;
                }
            }
        }

        return true;
    }

    public static native void NativeOnDesktopVisibleAreaChanged(int kind,
                                                                int left,
                                                                int top,
                                                                int right,
                                                                int bottom,
                                                                int width,
                                                                int height);

    @Keep
    public boolean isActive() {
        return this.started;
    }

    public static native void NativeOnKeyEvent(int action, int keyCode, int metaState,
                                               int unicodeChar);

    public static native void NativeOnLocaleChanged();

    public static native void NativeOnProximityStateChanged(boolean near);

    public static native void NativeOnPermission(long timestamp, boolean granted);

    public static native void NativeSetProcessResult(long processId, int resultCode);

    public static native void NativeOnOrientationChanged(int orientation);

    public static native void NativeOnLowMemory();

    public static native void NativeOnBack();

    public static native void NativeOnActivityResult(long requestId, boolean hasResult,
                                                     int resultCode, String dataString,
                                                     String type,
                                                     String packageName,
                                                     Bundle extras,
                                                     ClipData clipData);

    public final void removeLifecycleListener(LifecycleListener listener) {
        this.lifecycleListeners.remove(listener);
    }

    /**
     * Finishes any current mode, removes the old listeners, and builds a new ActionModeOwner. If
     * the callback accepts it, an OverflowMenuHelper toolbar and a ToolbarVisibilityHelper are
     * attached, the menu is invalidated, and a pre-draw listener is hooked to the view. Returns
     * null when the callback declines. Window.isDestroyed is read by reflection, and any failure
     * leaves destroyed false.
     */
    public final ActionModeOwner startContextActionMode(View view, ActionMode.Callback callback) {
        ActionModeCallbackWrapper wrapper = new ActionModeCallbackWrapper(this, callback);
        Window window = this.getWindow();
        boolean destroyed = false;
        try {
            destroyed = (Boolean) Window.class.getMethod("isDestroyed").invoke(window);
        } catch (Throwable ignored) {
        }

        ActionModeOwner current = this.actionMode;
        if (current != null) {
            current.finish();
        }

        this.cleanUpActionMode();
        ActionModeOwner mode = new ActionModeOwner(this, wrapper, view);
        this.actionModeView = view;
        this.actionModePreDrawListener = new ActionModePreDrawListener(mode);
        MenuBuilder menu = mode.menu;
        if (wrapper.callback.onCreateActionMode(mode, menu)) {
            this.actionMode = mode;
            OverflowMenuHelper helper = new OverflowMenuHelper(this, window, this.contentView);
            this.actionModeHelper = helper;
            ActionModeOwner active = this.actionMode;
            helper.menu = active.menu;
            helper.menuItemClickListener = new MenuItemClickListener(active);
            active.toolbar = helper;
            ToolbarVisibilityHelper visibilityHelper = new ToolbarVisibilityHelper(helper);
            active.visibilityHelper = visibilityHelper;
            visibilityHelper.hideRequested = false;
            visibilityHelper.moving = false;
            visibilityHelper.outOfBounds = false;
            visibilityHelper.windowFocused = true;
            visibilityHelper.active = true;
            active.invalidate();
            this.actionModeView.getViewTreeObserver().addOnPreDrawListener(this.actionModePreDrawListener);
        } else {
            mode = null;
        }

        if (mode != null && window.getCallback() != null && !destroyed) {
            try {
                // Window callbacks that lack onActionModeStarted throw AbstractMethodError, which
                // is ignored so that the mode is still returned.
                window.getCallback().onActionModeStarted(mode);
            } catch (AbstractMethodError ignored) {
            }
        }

        return mode;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        boolean handled = super.dispatchKeyEvent(event);
        event.toString();
        if ((event.getFlags() & 0x40000000) != 0) {
            return handled;
        }

        if (action == 0) {
            this.keyDownConsumed = handled;
        } else if (action == 1) {
            if (this.keyDownConsumed) {
                this.keyDownConsumed = false;
                handled = true;
            }
        } else {
            handled = true;
        }

        if (!handled) {
            try {
                App.NativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getMetaState(), event.getUnicodeChar());
            } catch (Throwable ignored) {
            }
        }

        return handled;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            PushNotificationService.NativeFake();
        } catch (Throwable ignored) {
            return;
        }

        // Example: code 1003 reports processResultIds[3] with the result code.
        if (requestCode >= 1000 && requestCode < this.processResultIds.length + 1000) {
            App.NativeSetProcessResult(this.processResultIds[requestCode - 1000],
                    resultCode);
            return;
        }

        // The slot is requestCode − 10000, so 10005 gives slot 5. hasResult is true in both
        // branches, and without data the string fields, extras and clip data are passed as null.
        if (requestCode >= 10000 && requestCode < this.activityResultIds.length + 10000) {
            if (data != null) {
                App.NativeOnActivityResult(this.activityResultIds[requestCode - 10000]
                        , true, resultCode, data.getDataString(), data.getType(), data.getPackage(),
                        data.getExtras(), data.getClipData());
            } else {
                App.NativeOnActivityResult(this.activityResultIds[requestCode - 10000], true, resultCode,
                        null, null, null, null, null);
            }

            return;
        }

        ArrayList<FrameSource> pendingPermissionRequests = App.pendingPermissionRequests;
        // Return from the all-files-access settings screen, handled on API 30+ only. The state is
        // re-read and stored, reported for the matching entry, and the entry removed; break right
        // after remove keeps the for-each from iterating the changed list.
        if (requestCode == 9500) {
            if (Build.VERSION.SDK_INT >= 30) {
                for (FrameSource request : pendingPermissionRequests) {
                    if (requestCode == request.getFrameRate()) {
                        App.externalStorageManagerGranted = Environment.isExternalStorageManager();
                        App.NativeOnPermission(request.getTimestamp(), App.externalStorageManagerGranted);
                        pendingPermissionRequests.remove(request);
                        break;
                    }
                }
            }
        } else if (requestCode == 9501) {
            // Return from the photo-library settings screen. On API 34+ with only user-selected
            // access, a SettingsRequest with the same timestamp is queued and mediaPermissions are
            // requested again, so the answer comes through onRequestPermissionsResult; in every
            // other case the current full-access state is reported.
            for (FrameSource request : pendingPermissionRequests) {
                if (requestCode == request.getFrameRate()) {
                    boolean hasFullAccessToPhotoLibrary = App.hasFullAccessToPhotoLibrary();
                    if (Build.VERSION.SDK_INT >= 34 && !hasFullAccessToPhotoLibrary) {
                        if (AndroidHelpers.checkVisualUserSelectedPermission(App.sActivity) == 0) {
                            long timestamp = request.getTimestamp();
                            pendingPermissionRequests.add(new SettingsRequest(timestamp, 2));
                            AndroidHelpers.requestPermissions(App.sActivity, App.mediaPermissions);
                        } else {
                            App.NativeOnPermission(request.getTimestamp(), hasFullAccessToPhotoLibrary);
                        }
                    } else {
                        App.NativeOnPermission(request.getTimestamp(), hasFullAccessToPhotoLibrary);
                    }
                    pendingPermissionRequests.remove(request);
                    break;
                }
            }
        } else if (requestCode == 2000) {
            // Result of a device application started with code 2000; the data string and extras
            // are stored only when an Intent came back.
            App.deviceApplicationResult = resultCode;
            if (data != null) {
                App.activityResultData = data.getDataString();
                App.activityResultExtras = data.getExtras();
            }
        } else if (requestCode == 6000) {
            // The listener is taken and cleared before it is called, so it fires at most once;
            // RESULT_OK (-1) maps to 0 and anything else to 1.
            ValueCallback2 listener = Biometrics.pendingListener;
            Biometrics.pendingListener = null;
            if (listener != null) {
                listener.onValue(resultCode == -1 ? 0 : 1, null);
            }
        } else if (requestCode == 5000) {
            if (data != null) {
                try {
                    // Login results are passed on by reflection only when an Intent came back;
                    // failures are ignored.
                    OAuth2LoginImpl.class.getMethod("onLoginResult", Integer.TYPE, Intent.class).invoke(null, resultCode, data);
                } catch (Throwable ignored) {
                }
            }
        } else if (requestCode != 7000 && requestCode != 8000) {
            if (requestCode == 9000) {
                App.pendingResultCode = resultCode;
                App.pendingResultIntent = data;
            } else if (requestCode == 15002) {
                System.out.println("requestCode == 15002, resultCode = " + resultCode);
            }
        } else {
            // File (7000) and directory (8000) picking: only RESULT_OK is processed. Several files
            // come through ClipData and a single file through getData; each URI is wrapped and
            // scheme-normalized. pickerType becomes 0 once something was delivered. finishPicking
            // runs for every 7000 or 8000 result, including cancels, with pickerType unchanged in
            // that case.
            if (resultCode == -1) {
                if (requestCode != 7000) {
                    if (requestCode == 8000) {
                        Uri dirUri = data.getData();
                        if (dirUri != null) {
                            FilePicker.NativeSetPickedDirectory(FilePicker.pendingCallback, dirUri.toString());
                            FilePicker.pickerType = 0;
                        }
                    }
                } else {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            Uri uri = ExFileProvider.wrapExternalUri(clipData.getItemAt(i).getUri());
                            FilePicker.NativeAddPickedFile(FilePicker.pendingCallback, uri.normalizeScheme().toString());
                        }
                        FilePicker.pickerType = 0;
                    } else {
                        Uri fileUri = data.getData();
                        if (fileUri != null) {
                            Uri uri = ExFileProvider.wrapExternalUri(fileUri);
                            FilePicker.NativeAddPickedFile(FilePicker.pendingCallback, uri.normalizeScheme().toString());
                            FilePicker.pickerType = 0;
                        }
                    }
                }
            }
            FilePicker.finishPicking(FilePicker.pickerType);
        }

        try {
            // A billing manager may claim the request code; when it returns true, the queue is not
            // flushed. Reflection failures are ignored.
            if ((Boolean) InAppPurchaseManagerImpl.class.getDeclaredMethod("onActivityResult",
                    Integer.TYPE, Intent.class).
                    invoke(InAppPurchaseManagerImpl.class, requestCode,
                            data)) {
                return;
            }
        } catch (Throwable ignored) {
        }

        App.requestQueue.flush();
    }

    @Override
    public final void onBackPressed() {
        if (!this.closeActionMode() && this.contentView != null) {
            App.NativeOnBack();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.contentView == null) {
            this.setContentView(this.createSplashView());
        }

        if (this.lastOrientation != configuration.orientation) {
            for (LifecycleListener listener : this.lifecycleListeners) {
                listener.onRotate();
            }

            this.lastOrientation = configuration.orientation;
        }

        Locale currentLocale = this.currentLocale;
        if (currentLocale != null && !currentLocale.equals(configuration.locale)
        ) {
            this.currentLocale = configuration.locale;
            App.NativeOnLocaleChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Starter.handleIntent(intent);
        Configuration configuration = this.getResources().getConfiguration();
        this.lastOrientation = configuration.orientation;
        this.currentLocale = configuration.locale;
        App previous = App.sActivity;
        if (previous == null) {
            App.sActivity = this;
            this.setContentView(this.createSplashView());
            new Thread(this).start();
        } else {
            previous.setContentView(new View(previous));
            ViewGroup previousContent = previous.contentView;
            this.contentView = previousContent;
            App.sActivity = this;
            if (previousContent != null) {
                this.setContentView(previousContent);
                PushNotificationService.storeReceivedNotification(this.getIntent());
                App.handleVideoCallIntent(this.getIntent());
                Starter.flushPending(false);
            } else {
                this.setContentView(this.createSplashView());
            }

            // The list is copied because removeLifecycleListener changes the list being walked.
            for (LifecycleListener listener : new ArrayList<>(previous.lifecycleListeners)) {
                previous.removeLifecycleListener(listener);
                this.addLifecycleListener(listener);
            }

            previous.finish();
        }

        this.orientationListener = new OrientationListener(this, this);
        ContentResolver contentResolver = this.getContentResolver();
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.imageVideoObserver)
        ;
        contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, this.imageVideoObserver)
        ;
        contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, this.audioObserver)
        ;
        // Created and started only once per process; any reflection failure leaves the field null,
        // so a later instance tries again.
        if (App.sStatisticsAppMetricaObject == null) {
            try {
                App.sStatisticsAppMetricaObject = StatisticsAppMetrica.class.getDeclaredConstructor(Activity.class).
                        newInstance(this);
                StatisticsAppMetrica.class.getMethod("start").
                        invoke(App.sStatisticsAppMetricaObject);
            } catch (Throwable ignored) {
            }
        }

        try {
            // The billing manager is initialized by reflection with the saved state; failures are
            // printed and do not stop onCreate.
            com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl.class.
                    getMethod("init", Activity.class, Bundle.class).
                    invoke(
                            com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl.
                                    class, this, savedInstanceState);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        OrientationListener listener = this.orientationListener;
        if (listener != null) {
            listener.disable();
        }

        this.orientationListener = null;
        this.getContentResolver().unregisterContentObserver(this.defaultObserver)
        ;
        this.getContentResolver().unregisterContentObserver(this.imageVideoObserver)
        ;
        this.getContentResolver().unregisterContentObserver(this.audioObserver)
        ;
        if (App.sActivity == this) {
            for (LifecycleListener lifecycleListener : this.lifecycleListeners) {
                lifecycleListener.onDestroy();
            }

            if (this.contentView != null) {
                App.NativeApplicationDestroy();
            }

            Vector instances = TelephonyToolsImpl.instances;
            for (int i = instances.size() - 1; i >= 0; i--) {
                ((TelephonyToolsImpl) instances.get(i)).unregisterReceivers();
            }

            CryptoStore.keyStore = null;
            HTTPConnectionImpl.clearSslContextCache();
            if (!App.downloadIds.isEmpty()) {
                App.sActivity.unregisterReceiver(App.downloadReceiver);
            }

            App.sActivity = null;
        }

        super.onDestroy();
        if (App.sActivity == null) {
            try {
                System.exit(0);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // The floating action mode is finished before the window is detached.
        this.closeActionMode();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onLowMemory() {
        App.NativeOnLowMemory();
        super.onLowMemory();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        try {
            PushNotificationService.NativeFake();
        } catch (Throwable ignored) {
            this.setIntent(intent);
            intent.addFlags(0x10000000);
            this.startActivity(intent);
            return;
        }

        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // A notification is processed only when a non-empty "text" extra and a "local" extra are
        // both present; a missing title, base or data becomes "".
        if (extras != null) {
            String text = extras.getString("text");
            if ((text != null) && !text.isEmpty()) {
                String title = extras.getString("title", "");
                String base = extras.getString("base", "");
                String payload = extras.getString("data", "");
                if (extras.get("local") != null) {
                    NotificationUtils.NativeProcessNotification(base, text, title,
                            payload, extras.getBoolean("local"), true);
                }
            }
        }

        App.handleVideoCallIntent(intent);
        Starter.handleIntent(intent);
        // Without the native UI, the intent stays queued in Starter and is not flushed here.
        if (this.contentView != null) {
            Starter.flushPending(false);
        }

        // All three discovery actions pass the tag and any NDEF messages the same way; the
        // messages array may be null when the intent carries none.
        if (this.nfcTagHandler != null) {
            if ("android.nfc.action.NDEF_DISCOVERED".equals(intent.getAction())) {
                Parcelable tag = intent.getParcelableExtra("android.nfc.extra.TAG");
                Parcelable[] messages = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES")
                ;
                this.nfcTagHandler.handleTag((Tag) tag, messages);
            } else if ("android.nfc.action.TECH_DISCOVERED".equals(
                    intent.getAction())) {
                Parcelable tag = intent.getParcelableExtra("android.nfc.extra.TAG");
                Parcelable[] messages = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES")
                ;
                this.nfcTagHandler.handleTag((Tag) tag, messages);
            } else if ("android.nfc.action.TAG_DISCOVERED".equals(intent.getAction())) {
                Parcelable tag = intent.getParcelableExtra("android.nfc.extra.TAG");
                Parcelable[] messages = intent.getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES")
                ;
                this.nfcTagHandler.handleTag((Tag) tag, messages);
            }
        }

        try {
            com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl.class.
                    getMethod("onNewIntent", Intent.class).
                    invoke(com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl.class, intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        for (LifecycleListener listener : this.lifecycleListeners) {
            listener.onPause();
        }

        super.onPause();
    }

    public static native void NativeAppInit(String param);

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        ArrayList<FrameSource> pendingPermissionRequests = App.pendingPermissionRequests;

        for (FrameSource request : pendingPermissionRequests) {
            if (requestCode == request.getFrameRate()) {
                long timestamp = request.getTimestamp();
                boolean granted = grantResults.length > 0;

                for (int grantResult : grantResults) {
                    if (grantResult != 0) {
                        granted = false;
                        break;
                    }
                }

                if (granted) {
                    boolean allwinner = Utils.isAllwinnerDevice;
                    SharedPreferences.Editor editor =
                            App.sActivity.getSharedPreferences("prefs.dat", 0).edit();
                    for (String permission : permissions) {
                        editor.putString(permission, permission);
                    }
                    editor.commit();
                } else {
                    boolean allwinner = Utils.isAllwinnerDevice;
                    SharedPreferences.Editor editor =
                            App.sActivity.getSharedPreferences("prefs.dat", 0).edit();
                    for (String permission : permissions) {
                        editor.remove(permission);
                    }
                    editor.commit();
                }

                // A granted foreground request with backgroundLocationPending starts the 12350
                // request instead of reporting; the answer for that timestamp then comes from the
                // 12350 result, which reports true even when background access is denied.
                if (granted && App.backgroundLocationPending && requestCode == 12349
                ) {
                    requestPermissionsWithRationale(timestamp
                            , new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"},
                            getLocalizedString("permission_request_background_geolocation",
                                    "IDS_PERMISSION_REQUEST_BACKGROUND_GEOLOCATION")
                            , 12350
                            , false
                            , null);
                } else if (requestCode == 12350) {
                    App.NativeOnPermission(timestamp, true);
                } else {
                    App.NativeOnPermission(timestamp, granted);
                }

                pendingPermissionRequests.remove(request);
                // The callback receives the same granted value; the pending flag is cleared after
                // any matched result.
                Consumer callback = request.getCallback();
                if (callback != null) {
                    callback.accept(granted);
                }
                App.backgroundLocationPending = false;
                return;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onResume() {
        super.onResume();
        for (LifecycleListener listener : this.lifecycleListeners) {
            listener.onResume();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        for (LifecycleListener listener : this.lifecycleListeners) {
            listener.onStart();
        }

        OrientationListener rotationListener = this.orientationListener;
        if (rotationListener != null) {
            rotationListener.enable();
        }

        this.started = true;
        App.downloadManager =
                (DownloadManager) App.sActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (this.contentView != null) {
            App.NativeApplicationStateChanged(true);
        }
    }

    @Override
    public final void onStop() {
        OrientationListener rotationListener = this.orientationListener;
        if (rotationListener != null) {
            rotationListener.disable();
        }

        for (LifecycleListener listener : this.lifecycleListeners) {
            listener.onStop();
        }

        this.started = false;
        if (this.contentView != null) {
            App.NativeApplicationStateChanged(false);
        }

        super.onStop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ActionModeOwner mode = this.actionMode;
        if (mode != null) {
            mode.onWindowFocusChanged(hasFocus);
        }
    }

    @Keep
    public void removeNfcTagHandler() {
        this.nfcTagHandler = null;
    }

    public static native void NativeUnLoadLibs();

    public static native boolean NativeLoadLibs();

    @Override
    public final void run() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }

        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("starter");
            if (App.NativeLoadLibs()) {
                System.loadLibrary("1cem");
                App.loadLibrarySafely("mmui");
                App.loadLibrarySafely("stts");
                App.loadLibrarySafely("ads");
                App.loadLibrarySafely("inappbilling");
                App.loadLibrarySafely("uitest");
                App.loadLibrarySafely("nfc");
                App.loadLibrarySafely("recogn");
                App.loadLibrarySafely("speechtotext");
                Object lock = new Object();
                this.runOnUiThread(new AppInitTask(this, lock));
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            } else {
                this.runOnUiThread(new BackgroundTask(1, this));
            }
        } catch (Throwable e) {
            this.runOnUiThread(new BackgroundTask(1, this));
        }
    }

    /**
     * Only UnsatisfiedLinkError is swallowed; other errors reach the caller, which in run() means
     * the failure path.
     */
    public static void loadLibrarySafely(String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
        }
    }

    private static native void NativeApplicationStateChanged(boolean active);

    private static native void NativeApplicationDestroy();

    public static native void NativeAppTerm();

    /**
     * The app's string resource wins over the native string table.
     */
    public static String getLocalizedString(String resourceName, String nativeName) {
        String value = App.getStringByName(resourceName);
        if (value == null) {
            return Utils.NativeLoadString(nativeName);
        } else {
            return value;
        }
    }

    /**
     * Returns "" for a missing folder, one that cannot be listed, or an empty one. Otherwise it
     * returns the entry with the greatest lastModified; on ties the earlier listed entry stays,
     * and subfolders are candidates too.
     */
    public static String findLatestFile(File directory) {
        if (!directory.exists()) {
            return "";
        }

        File[] files = directory.listFiles();
        if (files != null && files.length != 0) {
            File latest = files[0];
            for (int i = 1; i < files.length; i++) {
                if (latest.lastModified() < files[i].lastModified()) {
                    latest = files[i];
                }
            }

            return latest.getAbsolutePath();
        }

        return "";
    }

    /**
     * No duplicate check, so a listener added twice gets every callback twice.
     */
    public final void addLifecycleListener(LifecycleListener listener) {
        this.lifecycleListeners.add(listener);
    }

    @Keep
    public void setNfcTagHandler(NfcTagListener listener) {
        this.nfcTagHandler = listener;
    }

    /**
     * Detaches the toolbar's layout listener. If the overflow is still showing, it cancels the
     * dismiss animation, starts the hide animation and empties the touchable area. It also unhooks
     * the pre-draw listener from the view it was added to. It does not finish the mode;
     * closeActionMode does that.
     */
    public final void cleanUpActionMode() {
        OverflowMenuHelper helper = this.actionModeHelper;
        if (helper != null) {
            helper.window.getDecorView().removeOnLayoutChangeListener(helper.menuCallback);
            MenuItemOwner controller = helper.overflowController;
            if (!controller.hidden) {
                controller.dismissed = false;
                controller.hidden = true;
                controller.dismissAnimation.cancel();
                controller.hideAnimation.start();
                controller.touchableArea.setEmpty();
            }

            this.actionModeHelper = null;
        }

        View view = this.actionModeView;
        if (view != null) {
            if (this.actionModePreDrawListener != null) {
                view.getViewTreeObserver().removeOnPreDrawListener(this.actionModePreDrawListener);
                this.actionModePreDrawListener = null;
            }

            this.actionModeView = null;
        }
    }

    /**
     * Returns true only if a mode was open, which lets onBackPressed consume back.
     */
    public final boolean closeActionMode() {
        ActionModeOwner mode = this.actionMode;
        if (mode != null) {
            mode.finish();
            this.actionMode = null;
            return true;
        }

        return false;
    }

    /**
     * Pads the splash by the status, navigation and caption bar insets (type mask 7); before the
     * window has insets, no padding is used. The asset is chosen for the current window size. A
     * decode failure still returns the UIView, with a null image; with no splash asset, a black
     * TextView with white (-1) text is returned.
     */
    public final View createSplashView() {
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(this.getWindow().getDecorView());
        Insets systemInsets =
                (windowInsets != null) ? windowInsets.getInsets(7) : Insets.NONE;

        Rect bounds = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).getBounds();
        int width = bounds.width();
        int height = bounds.height();

        String splashPath = Utils.chooseSplash(width, height);
        if (splashPath != null) {
            UIView splashView = (UIView) UIView.create(0L);

            InputStream stream = null;
            Bitmap bitmap = null;
            try {
                stream = this.getAssets().open(splashPath);
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception ignored) {
            } finally {
                Utils.closeQuietly(stream);
            }

            splashView.setContentImage(bitmap);
            splashView.contentFlags = 13;
            splashView.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
            return splashView;
        } else {
            TextView textView = new TextView(this);
            textView.setText("There is no logo image.");
            textView.setBackgroundColor(Color.BLACK);
            textView.setTextColor(-1);
            textView.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
            return textView;
        }
    }

    /**
     * Adds onGetContentRect, which takes an ActionMode, the view and a Rect to fill in, on top of
     * the standard ActionMode callbacks.
     */
    public interface IActionModeCallback2 extends ActionMode.Callback {
        @Keep
        void onGetContentRect(ActionMode mode, View view, Rect outRect);
    }
}
