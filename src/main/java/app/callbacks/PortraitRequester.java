/*
 * Asks the account service for a backend sign-in with an access token, country code, uid and two
 * extra scopes. It gets its API client from the process-wide CoreApiClient and uses this object's
 * context only to read the scope strings. The result goes to a new AccountSignInCallback.
 */
package app.callbacks;

import android.content.Context;

import com.huawei.hms.account.sdk.AccountKitInnerApi;
import com.huawei.hms.account.sdk.entity.SignInBackendReq;
import com.huawei.hms.account.sdk.entity.SignInOptions;
import com.huawei.hms.account.sdk.internal.AccountKitInnerApiHelper;
import com.huawei.hms.core.common.CoreApiClient;
import com.huawei.openalliance.ad.ppskit.beans.server.OaidPortraitReq;
import com.huawei.openalliance.ad.ppskit.kd_2;
import com.huawei.openalliance.ad.ppskit.lw;

import java.util.Set;

public final class PortraitRequester {


    public OaidPortraitReq portraitReq;

    /**
     * 画像属性Callback
     */
    public kd_2 portraitCallback;

    /**
     * Context
     */
    public Context context;


    /**
     * The context field must be set before this call. A missing context, or any failure from the
     * API, is caught by the Throwable handler and only logged.
     */
    public final void requestPortrait() {
        Context context = this.context;

        try {
            AccountKitInnerApi api = AccountKitInnerApiHelper.getApi(CoreApiClient.getInstance().getContext(), "PPS");
            SignInOptions options = new SignInOptions.Builder().requestAccessToken().requestCountryCode().requestUid().build();
            // The two scopes are added to the set that getScopes returns, before the request is
            // built from the same options.
            Set scopes = options.getScopes();
            // scope string resources
            scopes.add(context.getString(2131820785));
            scopes.add(context.getString(2131820857));
            SignInBackendReq req = new SignInBackendReq(CoreApiClient.getInstance().getAppID(),
                    CoreApiClient.getInstance().getPackageName(), options);
            api.signInBackend(req, new AccountSignInCallback());
        } catch (Throwable th) {
            lw.c("OaidPortraitRequester", "load access token error.");
        }
    }
}
