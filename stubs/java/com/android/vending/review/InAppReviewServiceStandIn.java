// Stand-in for the Play Store's in-app review service, which is not on this machine: the service that
// the served review client (com.google.android.play:review 2.0.2) binds to, answering through the
// client's own service interface. Asked for a review flow, it hands back the PendingIntent of its
// review screen (an activity intent of the Play Store package); what the user writes there stays with
// the store, so the flow opens and finishes with no review sent anywhere.
package com.android.vending.review;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.play.core.review.internal.zzf;
import com.google.android.play.core.review.internal.zzh;

public class InAppReviewServiceStandIn extends Binder implements zzf {
    private static final String DESCRIPTOR = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";
    // The intent of the store's review screen that the flow opens.
    private static final String ACTION_REVIEW_SCREEN = "com.android.vending.review.REVIEW_SCREEN";

    private final Context context;

    public InAppReviewServiceStandIn(Context context) {
        this.context = context;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    // requestInAppReview: the review flow for the calling package, as the callback's Bundle.
    @Override
    public void zzc(String packageName, Bundle extras, zzh callback) throws RemoteException {
        Intent screen = new Intent(ACTION_REVIEW_SCREEN).setPackage("com.android.vending")
                .putExtra(Intent.EXTRA_PACKAGE_NAME, packageName);
        Bundle flow = new Bundle();
        flow.putParcelable("confirmation_intent", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        flow.putBoolean("is_review_no_op", false);
        callback.zzb(flow);
    }
}
