/*
 * Bridges Android telephony and SMS to native code: each instance holds a native handle and
 * registers broadcast receivers for incoming SMS, sent-SMS results and call state, while the
 * static dispatch methods pass events to the native side. Call tracking works on the static
 * activeCalls list shared by every instance, with scheduleCallState and endCall rewriting a call's
 * callType before it reports. Messages go out either through a system chooser or directly through
 * SmsManager, one recipient per send. Each direct send except the last carries an "SMS_SENT"
 * broadcast holding the next recipient index. The register methods and unregisterReceivers rely on
 * App.sActivity being set.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import compat.ReceiverCompat;

class TelephonyToolsImpl {
    private static native void NativePhoneStateChanged(long handle, String phone, long timeStarted, int callType, int direction);

    public static void dispatchPhoneState(long handle, String phone, long timeStarted, int callType, int direction) {
        NativePhoneStateChanged(handle, phone, timeStarted, callType, direction);
    }

    private static native void NativeOnSmsReceive(long handle, String sender, String text, long time);

    public static void dispatchSmsReceive(long handle, String sender, String text, long time) {
        NativeOnSmsReceive(handle, sender, text, time);
    }

    /**
     * Stores the time as the call's endTime. With more than one active call, the call goes to a
     * BackgroundTask that is posted 200 ms later; the no-argument Handler binds to the calling
     * thread's Looper, so the caller needs one. Otherwise the call is marked callType 1 and
     * reported, and a call that is already 1 returns without a second report.
     */
    public static void scheduleCallState(PhoneCall call, long time) {
        call.endTime = time;

        if (activeCalls.size() > 1) {
            Handler handler = new Handler();
            BackgroundTask task = new BackgroundTask();
            task.payload = call;
            handler.postDelayed(task, 200);
        } else {
            if (call.callType == 1)
                return;
            call.callType = 1;
            call.report();
        }
    }

    /**
     * Maps the final state as 0 to 3 with direction 2, 1 to 3 and 2 to 4; any other callType is
     * reported unchanged. The call is reported before it leaves activeCalls and its handle is
     * zeroed.
     */
    public static void endCall(PhoneCall call) {
        if (call.callType == 0) { //исходящий не ответили
            call.callType = 3;
            call.direction = 2;
        } else if (call.callType == 1) {
            call.callType = 3;                      //входящий не ответил
        } else if (call.callType == 2) {
            call.callType = 4;
        }
        call.report();
        activeCalls.remove(call);
        call.handle = 0;
    }

    @Keep
    public TelephonyToolsImpl(long nhandle) {
        // The instance joins the static instances vector and leaves it only in
        // unregisterReceivers, and only while nativeHandle is nonzero.
        nativeHandle = nhandle;
        instances.add(this);
    }

    /**
     * Posted once on the main-looper handler, 1000 ms after registerCallStateListeners creates
     * that handler.
     */
    public final BackgroundTask callStateTask = new BackgroundTask(0, TelephonyToolsImpl.this);
    public Handler handler;
    /**
     * Static and shared by all instances, so unregisterCallStateListeners on any instance clears
     * every tracked call.
     */
    public static final ArrayList activeCalls = new ArrayList();

    public PhoneEventReceiver callStateReceiver;
    public PhoneEventReceiver smsReceiveReceiver;
    public SystemBroadcastReceiver smsSentReceiver;
    public long nativeHandle;

    public final static Vector instances = new Vector();

    @Keep
    public void registerSMSReceiveListener() {
        // The null check makes repeated registration a no-op until unregisterSMSReceiveListener
        // clears the field.
        if (smsReceiveReceiver == null) {
            smsReceiveReceiver = new PhoneEventReceiver(this, 0);

            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            filter.setPriority(999);
            // On API 33 and above, registration goes through ReceiverCompat; older versions
            // register directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                ReceiverCompat.registerSmsReceiver(App.sActivity, smsReceiveReceiver, filter);
            else
                App.sActivity.registerReceiver(smsReceiveReceiver, filter);
        }
    }

    @Keep
    public void unregisterSMSReceiveListener() {
        if (smsReceiveReceiver != null) {
            // Errors from unregistering, such as a receiver that was never registered, are
            // swallowed, and the field is cleared anyway so the receiver can be registered again.
            try {
                App activity = App.sActivity;
                activity.unregisterReceiver(smsReceiveReceiver);
            } catch (Exception ex) {
            }
            smsReceiveReceiver = null;
        }
    }

    @Keep
    public void unregisterCallStateListeners() {
        if (callStateReceiver != null) {
            try {
                App.sActivity.unregisterReceiver(callStateReceiver);
            } catch (Exception ex) {
            }

            callStateReceiver = null;
        }

        if (handler != null) {
            // Passing null drops every pending callback, including a callStateTask post that has
            // not yet run.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        activeCalls.clear();
    }

    @Keep
    public void unregisterReceivers() {
        if (smsSentReceiver != null) {
            try {
                App.sActivity.unregisterReceiver(smsSentReceiver);
            } catch (Exception ex) {
            }
            smsSentReceiver = null;
        }

        unregisterSMSReceiveListener();
        unregisterCallStateListeners();

        // A zero handle marks an instance that is already released, so a second call leaves the
        // instances vector untouched.
        if (nativeHandle != 0) {
            nativeHandle = 0;
            instances.remove(this);
        }
    }

    @Keep
    public static String createFileFromBinaryData(byte ByteArray[], String mimeType) {
        File file = null;

        try {
            String tempDir = Utils.getExchangeDirectory() + "/attachments/";

            // The result of mkdirs is ignored; if the directory is missing, the stream open below
            // throws and the method returns null.
            new File(tempDir).mkdirs();

            String fileName = tempDir + new Date().getTime();

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String ext = mime.getExtensionFromMimeType(mimeType);
            // An unknown MIME type yields null, and the file then has no extension.
            if (ext != null && !ext.isEmpty())
                fileName = fileName + "." + ext;
            file = new File(fileName);
            if (!file.exists())
                file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            ostream.write(ByteArray);
            ostream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }

        return file.getAbsolutePath();
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Keep
    public void registerSMSOutListener() {
        if (smsSentReceiver == null) {
            smsSentReceiver = new SystemBroadcastReceiver(1);

            // This custom action matches the PendingIntent that sendSmsParts attaches for every
            // recipient except the last.
            IntentFilter filter = new IntentFilter("SMS_SENT");
            filter.setPriority(999);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                ReceiverCompat.registerSmsSentReceiver(App.sActivity, smsSentReceiver, filter);
            else
                App.sActivity.registerReceiver(smsSentReceiver, filter);
        }
    }

    @Keep
    public void registerCallStateListeners() {
        Context context = App.sActivity;
        if (callStateReceiver == null) {
            // One receiver handles both outgoing-call and phone-state broadcasts; the handler is
            // created only once, so callStateTask is scheduled once per registration cycle.
            callStateReceiver = new PhoneEventReceiver(this, 1);

            IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.setPriority(999);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                ReceiverCompat.registerCallStateReceiver(context, callStateReceiver, filter);
            else
                context.registerReceiver(callStateReceiver, filter);
        }

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(callStateTask, 1000);
        }
    }

    @Keep
    public static void dialNumber(String number, boolean call) {
        // Does nothing without telephony. ACTION_CALL places the call directly, and ACTION_DIAL
        // only opens the dialer with the number filled in; encodedPath inserts the number without
        // escaping.
        if (TelephonyToolsImpl.supportTelephony()) {
            Intent intent = new Intent(call ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("tel").encodedPath(number);
            intent.setData(builder.build());
            App.sActivity.startActivity(intent);
        }
    }

    @Keep
    public static boolean supportTelephony() {
        App activity = App.sActivity;

        if (activity == null) {
            return false;
        }

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Reports false when there is no activity, no TelephonyManager, or the phone type is NONE.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Splits the text into SMS-sized parts and sends them to numbers[index]. Returns true unless
     * anything throws; every Throwable maps to false.
     */
    public static boolean sendSmsParts(String numbers[], int index, String text) {
        try {
            SmsManager smsManager = SmsManager.getDefault();

            ArrayList<String> parts = smsManager.divideMessage(text);

            // With three numbers, index 0 attaches an intent carrying index 1, while index 2 sends
            // with no callback. An empty array makes numbers[0] throw here, and the result is
            // false.
            if (index != numbers.length - 1) {

                Intent intent = new Intent("SMS_SENT");
                intent.putExtra("SMS_NUMBERS", numbers);
                intent.putExtra("SMS_TEXT", text);
                intent.putExtra("SMS_INDEX", index + 1);

                int flags = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FLAG_UPDATE_CURRENT with fixed request code 0 makes each send reuse one
                    // PendingIntent, with its extras replaced by the latest ones.
                    flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                }
                PendingIntent pi = PendingIntent.getBroadcast(App.sActivity, 0, intent, flags);

                ArrayList<PendingIntent> pis = new ArrayList<PendingIntent>();
                // Only the final part gets the intent, so the broadcast fires once per recipient,
                // after the whole message.
                for (int i = 0; i < parts.size(); i++)
                    if (i == parts.size() - 1)
                        pis.add(pi);
                    else
                        pis.add(null);
                smsManager.sendMultipartTextMessage(numbers[index], null, parts, pis, null);
            } else {
                smsManager.sendMultipartTextMessage(numbers[index], null, parts, null, null);
            }

            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Keep
    public static boolean sendMessage(String numbers[], String text, String attachments[], boolean useOS) {

        boolean hasAttachments = attachments != null && attachments.length != 0;
        if (useOS) {

            String recipients = "";

            for (int i = 0; i < numbers.length; i++) {
                recipients += numbers[i];
                if (i != numbers.length - 1)
                    recipients += ";";
            }

            Intent intent;
            if (hasAttachments) {

                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra("address", recipients);
                intent.putExtra("sms_body", text);

                ArrayList<Parcelable> uris = new ArrayList<Parcelable>();
                // Attachments come in path and MIME-type pairs, so a trailing odd element is
                // skipped. Missing or unreadable files are left out, and the type of the last
                // added file becomes the intent's type.
                for (int i = 0; i < attachments.length / 2; i++) {
                    String path = attachments[i * 2];
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists() && file.canRead()) {
                            uris.add(ExFileProvider.toContentUri(App.sActivity, file.getAbsolutePath()));
                            String type = attachments[i * 2 + 1];
                            intent.setType(type);
                        }
                    }
                }

                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // Lets the messaging app read the content URIs made by ExFileProvider.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Uri uri = Uri.parse("smsto:" + recipients);
                intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", text);
            }

            Intent chooseIntent = Intent.createChooser(intent, null);

            try {
                // A missing handler is only logged, and the method still returns true.
                App.sActivity.startActivity(chooseIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }

            return true;
        }

        return sendSmsParts(numbers, 0, text);
    }
}
