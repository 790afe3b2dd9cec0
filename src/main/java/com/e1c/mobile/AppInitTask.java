/*
 * Runs the one-time startup sequence on a worker thread, then wakes one thread waiting on lock;
 * the waiter has to be in wait on that same object before notify runs, or the signal is lost.
 * Native initialization consumes the start command, the received intent is handed on, pending
 * starter work is flushed, and two advertising modules are tried by reflection.
 */
package com.e1c.mobile;

import android.app.Activity;

import com.e1c.mobile.ads.google.AdvertisingManagerImpl;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class AppInitTask implements Runnable {

    public final App activity;
    public final Object lock;

    public AppInitTask(App activity, Object lock) {
        this.activity = activity;
        this.lock = lock;
    }

    @Override
    public final void run() {
        if (UIThread.executor == null) {
            UIThread.executor = new ScheduledThreadPoolExecutor(15);
        }
        App.NativeAppInit(Starter.startCommand);
        // Cleared right after use, so the start command is consumed only once.
        Starter.startCommand = null;
        PushNotificationService.storeReceivedNotification(activity.getIntent());
        App.handleVideoCallIntent(activity.getIntent());
        Starter.flushPending(true);

        // Advertising modules are optional; the Huawei one is tried when the Google one did not initialize.
        boolean adsInitialised = false;
        try {
            // Catching Throwable also covers a module class that is absent at runtime. Any failure
            // leaves adsInitialised false, so the second module is tried.
            Method m = AdvertisingManagerImpl.class.getDeclaredMethod("initialize", Activity.class);
            adsInitialised = (boolean) m.invoke(AdvertisingManagerImpl.class, App.sActivity);
        } catch (Throwable ex1) {}
        if (!adsInitialised) {
            try {
                Method m = com.e1c.mobile.ads.huawei.AdvertisingManagerImpl.class.getDeclaredMethod("initialize", Activity.class);
                adsInitialised = (boolean) m.invoke(com.e1c.mobile.ads.huawei.AdvertisingManagerImpl.class, App.sActivity);
            } catch (Throwable ex2) {}
        }

        synchronized (lock) {
            lock.notify();
        }
    }
}
