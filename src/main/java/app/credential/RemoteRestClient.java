/*
 * Implements the credential library's network interface. initConfig first initialises NetworkKit
 * with the stored context. It then builds a RestClient over an HttpClient whose connect and call
 * timeouts both take connectTimeout and whose connection-failure retries take maxRetry. It creates
 * the RemoteRestService proxy and checks that it is not null. Any exception during this setup is
 * logged and rethrown through ErrorReporter.logAndCreate with error code 2001. The get and post
 * methods read the request's fields and then throw.
 */
package app.credential;

import android.content.Context;

import app.errors.ErrorReporter;
import app.util.Checks;
import com.huawei.hms.network.NetworkKit;
import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.restclient.RestClient;
import com.huawei.wisesecurity.ucs.common.exception.UcsException;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkRequest;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkResponse;

/**
 * RemoteRestClient is a {@link NetworkCapability} implementation that configures
 * a REST client via Hms NetworkKit.
 * <p>
 * GET and POST requests are not sent; both always fail.
 * </p>
 */
public final class RemoteRestClient implements NetworkCapability {
    /**
     * Must be assigned before initConfig, because it is the context handed to NetworkKit.init.
     */
    public Context context;

    @Override
    public NetworkResponse get(NetworkRequest request) {
        NetworkResponse networkResponse = new NetworkResponse();
        request.getUrl();
        request.getHeaders();
        // Always fails; no request is sent.
        throw new NullPointerException();
    }

    @Override
    public NetworkResponse post(NetworkRequest request) {
        NetworkResponse networkResponse = new NetworkResponse();
        request.getUrl();
        request.getHeaders();
        request.getBody();
        // Always fails; no request is sent.
        throw new NullPointerException();
    }

    @Override
    public void initConfig(int connectTimeout, int maxRetry) throws UcsException {
        try {
            NetworkKit.init(context, new NetworkInitCallback());
            Checks.checkNotNull(new RestClient.Builder()
                    .httpClient(new HttpClient.Builder().connectTimeout(connectTimeout)
                            .callTimeout(connectTimeout).retryTimeOnConnectionFailure(
                            maxRetry).build())
                    .build().create(RemoteRestService.class));
        } catch (Exception e) {
            // The cause's message is kept in the text so the log shows why setup failed.
            String message = "RemoteRestClient init failed, " + e.getMessage();
            throw ErrorReporter.logAndCreate("RemoteRestClient", message, new Object[0], 2001L,
                    message);
        }
    }
}
