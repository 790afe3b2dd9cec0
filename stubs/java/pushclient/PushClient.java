// Stand-in for the RuStore push SDK's client, which no registry serves: a small working
// replacement. init() sets up the token client for the project; availability() answers once the
// client is set up.
package pushclient;

import android.app.Application;

import app.task.CompletableTask;
import app.task.DeferredResolver;

import com.vk.push.common.Logger;

import pushconfig.PushConfig;
import pushstatus.PushServiceAvailable;
import vkpns.VkpnsClient;

public final class PushClient {
    public static volatile boolean initialized;

    private PushClient() {
    }

    public static synchronized void init(Application application, String projectId, PushConfig config) {
        Logger logger = config.logger != null ? config.logger : new Logger("RuStorePushClient");
        VkpnsClient.instance = new VkpnsClient(application, projectId, logger);
        initialized = true;
        logger.info("Push client initialized for project " + projectId);
    }

    /** A task that completes with PushServiceAvailable, or fails while the client is not set up. */
    public static CompletableTask availability() {
        CompletableTask task = new CompletableTask();
        DeferredResolver resolver = new DeferredResolver(task);
        if (initialized && VkpnsClient.instance != null) {
            resolver.complete(new PushServiceAvailable());
        } else {
            resolver.completeExceptionally(new IllegalStateException("RuStorePushClient.init() must be called before accessing its methods."));
        }
        return task;
    }
}
