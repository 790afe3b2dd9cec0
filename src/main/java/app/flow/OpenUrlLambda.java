/*
 * Opens a URL string on behalf of a FragmentHost, as a suspendable two-argument function. invoke
 * makes a fresh instance holding the URL through create and runs it. The body calls
 * LazyFactory.throwOnFailure on the resume value, then starts a VIEW intent for the parsed URI. If
 * no activity can handle the intent, it hands a MessageSupplier built from the URL to the host's
 * messageTarget.
 */
package app.flow;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import app.payments.MessageSupplier;
import base.LazyFactory;
import base.Unit;
import coroutines.Continuation;
import functions.Function2;
import reflect.KPropertyRef;
import suspend.ContinuationImplBase;

public final class OpenUrlLambda extends ContinuationImplBase implements Function2 {
    public Object url;
    public final FragmentHost activity;

    public OpenUrlLambda(FragmentHost fragmentHost, Continuation continuation) {
        super(2, continuation);
        this.activity = fragmentHost;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        return ((OpenUrlLambda) create((String) o1, (Continuation) o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        OpenUrlLambda openUrlLambda = new OpenUrlLambda(this.activity, continuation);
        openUrlLambda.url = obj;
        return openUrlLambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        LazyFactory.throwOnFailure(obj);
        String str = (String) this.url;
        FragmentHost fragmentHost = this.activity;
        KPropertyRef[] kPropertyRefArr = FragmentHost.delegatedProperties;
        try {
            // Only ActivityNotFoundException is caught, so any other exception from startActivity
            // propagates out of invokeSuspend. Uri.parse is lenient, so a malformed string still
            // reaches the intent.
            fragmentHost.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
        } catch (ActivityNotFoundException unused) {
            // No activity can open the link, so the link is reported instead.
            MessageSupplier messageSupplier = new MessageSupplier(str, 7);
            com.bumptech.glide.c_2.c(fragmentHost.messageTarget, messageSupplier);
        }
        return Unit.INSTANCE;
    }
}
