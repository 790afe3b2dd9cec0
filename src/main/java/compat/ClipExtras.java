package compat;

import android.annotation.TargetApi;
import android.content.ClipDescription;
import android.os.Build;
import android.os.PersistableBundle;

/**
 * Clip description extras of API 33 and later. Call these only from API 33 on.
 */
public abstract class ClipExtras {

    /** Marks the clip as sensitive, so the system neither previews nor shares it. */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    public static void preventCloudCopy(PersistableBundle extras) {
        extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
    }
}
