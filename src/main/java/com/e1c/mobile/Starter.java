/*
 * Collects the content of incoming share, view and edit intents in static fields and later hands
 * it to native code; it also accepts start commands by broadcast. handleIntent resets the pending
 * state and fills it from one Intent. flushPending then sends either the deep link or the shared
 * URIs and texts through the native methods and clears what it sent, so the two must run in that
 * order. onReceive acts only when the "developer" asset exists, and passes the command it builds
 * to startCmd once the activity has a content view.
 */
package com.e1c.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class Starter extends BroadcastReceiver {

    /**
     * Holds Uri objects added by addSharedUri or the Parcelable list taken from EXTRA_STREAM;
     * flushPending reads it as a list of Uri.
     */
    public static ArrayList sharedUris;
    public static String sharedMimeType;
    public static ArrayList sharedTexts;
    public static boolean isEditAction;
    public static String deepLinkUrl;
    public static Bundle intentExtras;
    public static native void startWithFileShare(boolean internal, Bundle extras, boolean isEditAction);
    public static native void addFileShareUri(String uri, String mimeType);
    public static native void addFileShareString(String text);
    public static native void startWithDeepLink(String url, boolean internal, Bundle extras);
    public static void addSharedUri(Uri uri) {
        if (uri != null) {
            if (sharedUris == null)
                sharedUris = new ArrayList();
            sharedUris.add(uri);
        }
    }

    public static void handleIntent(Intent src) {
        String action = src.getAction();
        Bundle extras = src.getExtras();

        if (action != null) {

            String intentType = src.getType();
            Uri intentUri = src.getData();

            // Only these four fields are cleared. sharedMimeType and isEditAction keep their
            // previous values until an action below sets them.
            sharedTexts = null;
            sharedUris = null;
            deepLinkUrl = null;
            intentExtras = null;

            if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
                Object value = extras.get(Intent.EXTRA_TEXT);
                // EXTRA_TEXT may be a single String or a string list. Any other value goes through
                // getStringArrayListExtra, which may leave sharedTexts null.
                if (value instanceof String) {
                    String text = (String)value;
                    if (text != null) {
                        if (sharedTexts == null) {
                            sharedTexts = new ArrayList();
                        }
                        sharedTexts.add(text);
                    }
                }
                else
                {
                    sharedTexts = src.getStringArrayListExtra(Intent.EXTRA_TEXT);
                }
            }


            // Actions other than these four leave the cleared fields empty, apart from any
            // EXTRA_TEXT collected above.
            switch (action) {
                case Intent.ACTION_SEND_MULTIPLE: {
                    sharedUris = src.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    sharedMimeType = intentType;
                    isEditAction = false;
                    intentExtras = extras;
                    break;
                }
                case Intent.ACTION_SEND: {
                    Uri intentClipUri = src.getParcelableExtra(Intent.EXTRA_STREAM);

                    addSharedUri(intentClipUri);

                    sharedMimeType = intentType;
                    isEditAction = false;
                    intentExtras = extras;
                    break;
                }
                case Intent.ACTION_VIEW:
                    // A link with no MIME type is a deep link too; a content: or file: URI with none
                    // stays a shared file.
                    if (intentType != null ? intentType.startsWith("text/")
                            : intentUri == null || !"content".equals(intentUri.getScheme()) && !"file".equals(intentUri.getScheme())) {
                        // For example, type text/html, or a null type with an https URI, ends
                        // here. A null URI stores a null deepLinkUrl, so nothing is sent for it.
                        deepLinkUrl = intentUri != null ? intentUri.toString() : null;
                    } else {
                        addSharedUri(intentUri);
                        sharedMimeType = intentType;
                        isEditAction = false;
                    }

                    intentExtras = extras;
                    break;
                case Intent.ACTION_EDIT: {
                    addSharedUri(intentUri);
                    sharedMimeType = intentType;
                    isEditAction = true;
                    intentExtras = extras;
                    break;
                }
            }
        }
    }

    public static void flushPending(boolean internal) {
        // A deep link takes precedence, and only the deep link and extras are cleared in this
        // branch.
        if (deepLinkUrl != null) {
            startWithDeepLink(deepLinkUrl, internal, intentExtras);
            deepLinkUrl = null;
            intentExtras = null;
        } else if (sharedUris != null || sharedTexts != null) {
            if (sharedUris != null) {
                for (Uri each : (ArrayList<Uri>)sharedUris) {
                    addFileShareUri(each.toString(), sharedMimeType);
                }
            }
            if (sharedTexts != null) {
                for (String each : (ArrayList<String>)sharedTexts) {
                    addFileShareString(each);
                }
            }
            // All URIs and texts are passed one by one before startWithFileShare, each URI with
            // the same sharedMimeType.
            startWithFileShare(internal, intentExtras, isEditAction);
            sharedUris = null;
            sharedMimeType = null;
            sharedTexts = null;
            intentExtras = null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        InputStream is = null;
        try {
            is = context.getAssets().open("developer");
        } catch (Exception ex) {
        }

        // Commands are accepted only when the "developer" asset is present
        if (is == null) return;

        Utils.closeQuietly(is);

        String action = intent.getAction();

        // startCommand is reset on every broadcast, so an unknown action sends nothing.
        startCommand = null;

        if (action != null) {
            if (action.equals("com.e1c.mobile.START_TEMPLATE")) {

                String templatePath = intent.getStringExtra("templatepath");
                String debuggerURL = intent.getStringExtra("debugUrl");

                // On Android N and later, an existing template file is opened and its first byte
                // read. Any exception is only printed, and the command is built anyway.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && templatePath != null) {
                    try {
                        File tpl = new File(templatePath);
                        if (tpl.exists()) {
                            FileInputStream str = new FileInputStream(tpl);
                            str.read();
                            str.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                startCommand = "";
                if (templatePath != null)
                    startCommand += "/Ufile://" + templatePath;
                if (debuggerURL != null)
                    startCommand += " /DEBUGGERURL" + debuggerURL;
            } else if (action.equals("com.e1c.mobile.START_CMD")) {
                startCommand = intent.getStringExtra("cmd");
            }
        }

        if (startCommand != null) {
            int resultCode = 12345;
            App activity = App.sActivity;
            // With an activity but no content view yet, the command stays in startCommand instead
            // of being sent.
            if (activity != null) {
                if (activity.contentView != null) {
                    startCmd(startCommand);
                    startCommand = null;
                }
            } else {
                // Without an activity, versions before Q bring the app's launch activity to the
                // front and keep the command stored. From Q on, only the result code changes.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Intent front = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    front.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(front);
                } else {
                    resultCode = 12346;
                }
            }

            // For an ordered broadcast the result code is set, and lower-priority receivers do not
            // get the broadcast.
            if (isOrderedBroadcast()) {
                setResultCode(resultCode);
                abortBroadcast();
            }
        }
    }

    static private native void startCmd(String cmd);
    public static String startCommand;
}
