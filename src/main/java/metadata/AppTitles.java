/*
 * Fetches a manifest meta-data value as text for any caller that has a Context.
 */
package metadata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from its manifest.
 */
public final class AppTitles {
    private AppTitles() {
    }

    /**
     * The string value of the meta-data entry named key, or null when there is none.
     */
    public static String readMetaData(Context context, String key) {
        try {
            // GET_META_DATA is needed; without it metaData comes back null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(key);
                // Non-string values are turned into text, e.g. an integer 5 gives "5".
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the app's own package isn't found; the result is then null.
            e.printStackTrace();
        }
        return null;
    }
}
