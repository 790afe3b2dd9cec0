/*
 * Exposes the AppSet id request as a client call. getIdInfo first asks the VersionChecker to check
 * the device against 212800000. Only a passing check leads to a request, which is built and
 * submitted through the ApiClient base; any other result returns an already-failed result carrying
 * status 17. The static APPSET_API holder goes to the superclass constructor, so every instance
 * shares one api descriptor.
 */
package app.appset;

import app.prerequisite.AppMetaDataHolder;

import availability.ServiceLocator;
import availability.VersionChecker;

import calls.ActionModePreDrawListener;

import android.content.Context;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import api.ApiClient;
import api.ClientSettings;
import api.DefaultOptions;
import api.StatusException;

import appsetid.AppSetFeatures;
import appsetid.CameraPreview;

import factories.ClientFactory;

import failures.FailedResults;

import tags.ClientTag;

import tasks.ActionModeCallbackWrapper;

/**
 *
 * Клиент AppSet.API: запрашивает идентификатор через сервис, если тот доступен.
 */
public final class AppSetApi extends ApiClient implements CameraPreview {

    /**
     * Built once in the static block and handed to the ApiClient constructor of each instance.
     */
    public static final AppMetaDataHolder APPSET_API;

    public final Context context;
    public final VersionChecker client;

    static {
        APPSET_API = new AppMetaDataHolder("AppSet.API",
                new ClientFactory(1),
                new ClientTag(1));
    }

    public AppSetApi(Context context, VersionChecker client) {
        super(context, null, APPSET_API, DefaultOptions.NONE, ClientSettings.DEFAULT);
        this.context = context;
        this.client = client;
    }

    @Override
    public final ActionModeCallbackWrapper getIdInfo() {
        // A check result of 0 is the only value that leads to a request. The version number is the
        // same one AppSetClient.getMinApkVersion returns.
        if (client.check(context, 212800000) == 0) {
            // если сервисом AppSet можно пользоваться
            ActionModePreDrawListener builder = new ActionModePreDrawListener();
            builder.enabled = true;
            builder.code = 0;
            builder.features = new Feature[]{AppSetFeatures.FEATURE};
            builder.action = new ServiceLocator(11, this);
            // enabled and code are each set twice, so false and 27601 are the values in the
            // builder when build runs.
            builder.enabled = false;
            builder.code = 27601;
            return submit(0, builder.build());
        } else {
            // если сервис AppSet не доступен
            return FailedResults.of(new StatusException(new Status(17, null, null, null)));
        }
    }
}
