// Stand-in for Huawei HMS Network Kit (com.huawei.hms.network), which no registry serves: only what
// the project's code names: the callback type of NetworkKit's start.
package com.huawei.hms.network;

public abstract class NetworkKit {
    /** Told when the network kit has started. */
    public abstract static class Callback {
    }
}
