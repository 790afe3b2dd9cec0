/*
 * Five getters and no setters; implementations decide where each value comes from.
 */
package app.flow;

/**
 * The client that a flow's requests name: its surface, package, device and install ids, and SDK
 * version (any of them may be unknown).
 */
public interface FlowEnvironment {
    String getSurface();

    String getPackageName();

    String getDeviceId();

    String getInstallId();

    String getVersionName();
}
