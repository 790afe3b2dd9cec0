package compat;

import android.annotation.TargetApi;
import android.app.Person;
import android.os.Build;

/**
 * Platform calls from API 28 (P) on, kept apart so older versions never load them; callers check
 * Build.VERSION.SDK_INT first.
 */
@TargetApi(Build.VERSION_CODES.P)
public abstract class BiometricApiHelper {

    public static Person.Builder newPersonBuilder() {
        return new Person.Builder();
    }
}
