/*
 * Two independent single-thread executors, each running its tasks one at a time in submission
 * order.
 */
package com.e1c.mobile.videocalls;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ServiceExecutors {
    public static final ExecutorService workerExecutor = Executors.newSingleThreadExecutor();
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
