/*
 * Both methods read from the Context passed in and keep nothing, so they follow a language change
 * on the next call.
 */
package appinfo;

import android.content.Context;

/**
 * The application's name as the user sees it, and strings looked up in the app's resources by
 * name, for notification titles and texts.
 */
public final class AppNameProvider {

    /** The label of the application in the current language. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The string resource of the app named by name, in the current language, or null when name is
     * null or names no string resource. Example: "app_name" gives the localized application name.
     */
    public static String getLocalizedAppName(Context context, String name) {
        // An empty name is also turned away here, before the resource lookup.
        if (name == null || name.isEmpty()) {
            return null;
        }
        // getIdentifier answers 0 when no string resource has that name, hence the check below.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }
}
