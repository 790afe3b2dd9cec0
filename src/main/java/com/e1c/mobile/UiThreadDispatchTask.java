/*
 * Runnable that passes its settable handle to UIThread.performOnSystemThread when run.
 */
package com.e1c.mobile;

public final class UiThreadDispatchTask implements Runnable
{
    public long handle;

    public final void run()
    {
        UIThread.performOnSystemThread(handle);
    }
}
