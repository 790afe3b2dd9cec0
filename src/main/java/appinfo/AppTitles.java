/*
 * The package info is fetched anew on each call, with GET_META_DATA so that the metaData bundle is
 * filled.
 */
package appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Values that the app's manifest gives in its application's meta-data (service keys and ids).
 */
public final class AppTitles {

    /**
     * The meta-data value under key, as text, or null when the manifest gives none or the
     * package can't be read.
     */
    public static String getString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Any stored type is accepted: a number or boolean value comes back through toString,
            // so 42 comes back as "42".
            Object value = metaData != null ? metaData.get(key) : null;
            return value != null ? value.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
