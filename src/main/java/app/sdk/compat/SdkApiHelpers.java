/*
 * Groups static helpers that call newer Android platform APIs for activity transitions and for the
 * ad-services Topics request builder.
 */
package app.sdk.compat;

import android.adservices.measurement.DeletionRequest;
import android.adservices.topics.GetTopicsRequest;

import ru.rustore.sdk.billingclient.impl.presentation.auth.AuthActivity;

public abstract class SdkApiHelpers {
    /**
     * Override type 0 is the open transition, and passing 0 for both animation resources turns its
     * animation off.
     */
    public static void disableActivityAnimation(AuthActivity activity) {
        activity.overrideActivityTransition(0, 0, 0);
    }

    public static GetTopicsRequest.Builder newTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    public static void newDeletionRequestBuilder() {
        new DeletionRequest.Builder();
    }

    public static void noOpFirst() {
    }

    public static void noOpSecond() {
    }

    /**
     * Sets a constant ads SDK package name and returns the same builder, so calls can chain.
     */
    public static GetTopicsRequest.Builder withAdsSdkName(GetTopicsRequest.Builder builder) {
        return builder.setAdsSdkName("com.google.android.gms.ads");
    }
}
