// Stand-in for the RuStore push SDK (its client settings), which no registry serves: only what
// DevicePushTokenGetter passes to the client.
package pushconfig;

import com.vk.push.common.Logger;

public final class PushConfig {
    /** Where the client writes its messages; null: the default log tag. */
    public final Logger logger;

    public PushConfig(Logger logger) {
        this.logger = logger;
    }
}
