package app.credential;

import android.content.Context;

import app.appset.MediaRegistry;
import app.ads.AdUtils;
import app.component.LocalComponentFile;
import com.huawei.wisesecurity.ucs.common.exception.UcsException;
import com.huawei.wisesecurity.ucs.common.log.LogUcs;
import com.huawei.wisesecurity.ucs.common.utils.SpUtil;
import com.huawei.wisesecurity.ucs.credential.Credential;
import com.huawei.wisesecurity.ucs.credential.CredentialClient;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;

/**
 * Applies credentials through the Android KeyStore handler and falls back to
 * the Kid handler when that fails.
 */
public final class CredentialManager {

    /**
     * The client, network, registry, appId, keyConfig and context fields must all be set before
     * applyCredential runs.
     */
    public CredentialClient credentialClient;

    public NetworkCapability networkCapability;

    public MediaRegistry cdnUpdater;

    public String appId;

    public KeyConfig keyConfig;

    public Context context;

    /**
     * Records which handler served the last call: "AndroidKS" while trying KeyStore, "Kid" after a
     * fallback.
     */
    public String storageType;

    /**
     * Applies a credential, first with the KeyStore handler and, on any failure,
     * with the Kid handler after refreshing the component data.
     *
     * @return a valid {@link Credential} object
     * @throws UcsException if the credential cannot be generated or retrieved
     */
    public Credential applyCredential(String pin, String seedValue) throws UcsException {

        try {
            storageType = "AndroidKS";
            KeyStoreHandler handler = new KeyStoreHandler(credentialClient, context, networkCapability);
            return handler.applyCredential(keyConfig.getSalt(), appId, pin, seedValue);
        } catch (Throwable e) {
            // Any Throwable, including Errors, switches to the Kid path; a failure in that path
            // propagates to the caller.
            storageType = "Kid";
            LogUcs.e("CredentialManager", "applyCredential use KeyStoreHandler get exception: " + e.getMessage());
            ActionModeCallbackWrapper handler = new ActionModeCallbackWrapper(credentialClient, context, networkCapability);
            handler.kidEnabled = true;
            handler.componentManager = cdnUpdater;
            AdUtils callback = new AdUtils(5);
            // Component refresh uses the registry's own context, not this object's context field.
            MediaRegistry componentManager = handler.componentManager;
            Context context = (Context) componentManager.context;
            // A missing timestamp reads as 0, so a first run always takes the server refresh
            // branch.
            long lastQueryTime = SpUtil.getLong("Last-Query-Time_ucscomponent_ucscomponent.jws", 0L, context);
            LogUcs.i("LocalCDNFile", "lastQueryTime is " + lastQueryTime);

            // Refresh from the server when the last query is older than five days.
            long currentTime = System.currentTimeMillis();
            // Five days is 432,000,000 ms; only strictly older timestamps trigger a server update.
            if (currentTime - lastQueryTime > 1000L * 60 * 60 * 24 * 5) {
                componentManager.updateFromServer(false, callback);

            } else {

                try {
                    LocalComponentFile.load(context);
                } catch (UcsException ex) {
                    LogUcs.w(
                            "KeyComponentManger",
                            "Init using local file failed, code = {0}, msg = {1}",
                            ex.getErrorCode(),
                            ex.getMessage());
                    LogUcs.i("KeyComponentManger", "Try update data = componnet from server");
                    // The refresh is retried from the server with true when the local component
                    // file fails to load.
                    componentManager.updateFromServer(true, callback);
                }
            }
            // Runs after refresh whether it succeeded or not, with the same salt, appId, pin and
            // seed as the first attempt.
            return handler.applyCredential(keyConfig.getSalt(), appId, pin, seedValue);
        }
    }


}
