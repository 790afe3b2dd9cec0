/*
 * Returns a RemoteCache per package name, kept in a static map that is read and filled under one
 * shared lock. The application context is used when one exists.
 */
package app.cache;

import android.content.Context;

import java.util.HashMap;

import app.cache.contract.CacheContract;

import app.cache.remote.RemoteCache;

// Keeps one shared instance per application package, created on first request.
public abstract class ClientRegistry implements CacheContract {
    public static final Object lock = new Object();
    public static final HashMap instances = new HashMap();

    public static ClientRegistry forContext(Context context) {
        Context ctx = context;
        // Falls back to the passed context when getApplicationContext returns null, so the package
        // name is still read from a usable context.
        Context app = ctx.getApplicationContext();
        if (app != null) {
            ctx = app;
        }
        String pkg = ctx.getPackageName();
        // Lookup and insert happen inside one synchronized block, so two threads asking for the
        // same package get the same instance.
        synchronized (lock) {
            ClientRegistry existing = (ClientRegistry) instances.get(pkg);
            if (existing == null) {
                existing = new RemoteCache(ctx, pkg);
                instances.put(pkg, existing);
            }
            return existing;
        }
    }
}
