/*
 * Keeps one current DecodeTask for a CaptureActivity, and starting a new one first cancels the
 * current one. Both methods are synchronized on the scheduler, so a start and a cancel never
 * interleave. The constructor also creates an AudioEventReceiver bound to this scheduler and
 * starts the first task at once.
 */
package app.scan;

import android.os.AsyncTask;

import com.google.zxing.client.android.CaptureActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import receivers.AudioEventReceiver;
import tasks.DecodeTask;

public final class DecodeScheduler {
    public final CaptureActivity activity;
    public final AudioEventReceiver timer;
    public DecodeTask task;

    public final synchronized void cancelTask() {
        AsyncTask t = this.task;

        if (t != null) {
            // cancel(true) also interrupts the worker thread if the task is already running.
            t.cancel(true);
            this.task = null;
        }
    }

    public final synchronized void startTask() {
        this.cancelTask();

        DecodeTask task;

        this.task = task = new DecodeTask(1);

        try {
            // The shared pool executor is read reflectively
            Field f = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
            Object o = f.get(AsyncTask.class);

            ((DecodeTask)task).executeOnExecutor((Executor)o, null);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public DecodeScheduler(CaptureActivity captureActivity) {
        super();
        this.activity = captureActivity;
        this.timer = new AudioEventReceiver(16, this);

        this.startTask();
    }
}
