// Stand-in for the VK push client SDK (vkpns), which no registry serves: a small working
// replacement for the token that a push host issues. The token of a project is made once on a
// background thread (a random id under the project id) and kept in the client's own preferences,
// so later calls return the same one.
package vkpns;

import android.content.Context;
import android.content.SharedPreferences;

import app.task.CompletableTask;
import app.task.DeferredResolver;

import com.vk.push.common.Logger;

import java.util.UUID;

public final class VkpnsClient {
    public static volatile VkpnsClient instance;

    private final Context context;
    private final String projectId;
    private final Logger logger;

    public VkpnsClient(Context context, String projectId, Logger logger) {
        this.context = context.getApplicationContext();
        this.projectId = projectId;
        this.logger = logger;
    }

    /** A task that completes with this app's push token for the project. */
    public CompletableTask getToken() {
        CompletableTask task = new CompletableTask();
        DeferredResolver resolver = new DeferredResolver(task);
        new Thread(() -> {
            try {
                resolver.complete(issueToken());
            } catch (RuntimeException e) {
                resolver.completeExceptionally(e);
            }
        }, "VkpnsClient").start();
        return task;
    }

    private synchronized String issueToken() {
        SharedPreferences prefs = context.getSharedPreferences("vkpns_client", Context.MODE_PRIVATE);
        String key = "token_" + projectId;
        String token = prefs.getString(key, null);
        if (token == null) {
            // The token is invented on the device and never sent to a push host, unlike the real
            // client, which gets its token from the host, so no push can be addressed to it.
            token = projectId + ":" + UUID.randomUUID();
            prefs.edit().putString(key, token).commit();
            logger.info("New push token for project " + projectId);
        }
        return token;
    }
}
