/*
 * Runnable that calls UIThread.syncHourglass on whichever thread runs it.
 */
package com.e1c.mobile;

public final class UiThreadCallTask implements Runnable
{
    public final void run()
    {
        UIThread.syncHourglass();
    }
}
