// Stand-in for the VK push SDK (com.vk.push.core.ipc), which no registry serves: only the members
// that the program calls.
package com.vk.push.core.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vk.push.common.AppInfo;
import com.vk.push.common.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A client that binds to a VK push host app's service; its requests wait in runningRequests
 * (guarded by the set itself) until the binding answers them, and its tasks run on j.
 */
public class BaseIPCClient {

    public enum BindingResult { Ok, Failed }

    public final Context context;
    public final Logger logger;
    public final Set<Future<?>> runningRequests = new HashSet<>();
    public final ExecutorService j = Executors.newSingleThreadExecutor();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.info("Connected to " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.info("Disconnected from " + name);
        }
    };

    public BaseIPCClient(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    /**
     * Binds to the host app's service component.
     */
    public BindingResult d(AppInfo host, ComponentName component) {
        Intent intent = new Intent().setComponent(component);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE) ? BindingResult.Ok : BindingResult.Failed;
    }
}
