package app.credential;

import com.huawei.hms.network.NetworkKit;

/**
 * Empty {@link NetworkKit.Callback} passed to {@code NetworkKit.init} when the
 * REST client is configured.
 */
public final class NetworkInitCallback extends NetworkKit.Callback {
}
