// Stand-in for the RuStore SDKs' package helper, which no registry serves: whether an app is
// installed on the device.
package utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageChecks {
    private PackageChecks() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
