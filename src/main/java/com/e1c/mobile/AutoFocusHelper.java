/*
 * Keeps a camera autofocusing in a loop, but only when the camera's current focus mode is one of
 * the listed modes. Each focus callback, and the constructor's own call to onAutoFocus, creates a
 * new AutoFocusTask and runs it on AsyncTask's shared thread pool while focusing is true.
 * cancelAutoFocus stops the camera's focus, cancels and drops the pending task and clears
 * focusing, so later callbacks schedule nothing. All three methods synchronize on the helper, so
 * the focusing flag and the task field change together.
 */
package com.e1c.mobile;

import android.hardware.Camera;
import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class AutoFocusHelper implements Camera.AutoFocusCallback
{
    /**
     * Any other focus mode leaves the helper inactive: autofocus calls are skipped and no task is
     * scheduled.
     */
    public static final ArrayList autoFocusModes = new ArrayList(4);
    public boolean focusing;
    public final boolean autoFocusSupported;
    public AutoFocusTask focusTask;
    public long retryDelay = 1000L;
    public final Camera camera;

    static
    {
        autoFocusModes.add("auto");
        autoFocusModes.add("macro");
        autoFocusModes.add("continuous-video");
    }

    public AutoFocusHelper(Camera camera)
    {
        this.camera = camera;
        String mode = camera.getParameters().getFocusMode();
        // Focusing starts true only for a listed mode, so the onAutoFocus call below schedules the
        // first task only in that case.
        focusing = autoFocusSupported = autoFocusModes.contains(mode);
        onAutoFocus(false, camera);
    }

    public final synchronized void startAutoFocus()
    {
        if (autoFocusSupported)
        {
            focusing = true;
            try
            {
                camera.autoFocus(this);
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }

            return;
        }
    }

    public final synchronized void cancelAutoFocus()
    {
        if (autoFocusSupported)
        {
            try
            {
                camera.cancelAutoFocus();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }

        // The task is cancelled even when autofocus is unsupported, then the field is cleared so a
        // later call finds nothing to cancel.
        AutoFocusTask task = focusTask;
        if (task != null)
        {
            task.cancel(true);
            focusTask = null;
        }
        focusing = false;
    }

    public final synchronized void onAutoFocus(boolean success,
                                         Camera camera)
    {
        if (focusing)
        {
            focusTask = new AutoFocusTask(1, this);
            try
            {
                // If the reflective lookup or the execute call throws, the exception is printed
                // and focusTask keeps the task that never started.
                Field field = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
                Executor executor = (Executor)field.get(AsyncTask.class);
                focusTask.executeOnExecutor(executor, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
