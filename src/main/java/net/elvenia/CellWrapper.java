/*
 * Pairs a CellInfo with a caller-supplied timestamp. Loading the class logs the difference between
 * the boot clock and System.nanoTime once per class load, then sets timingLogged.
 */
package net.elvenia;

import android.os.SystemClock;
import android.telephony.CellInfo;

import logging.Logger;

public final class CellWrapper {

    public final CellInfo cellInfo;
    public final long timestamp;

    public CellWrapper(CellInfo cellInfo, long timestamp) {
        this.cellInfo = cellInfo;
        this.timestamp = timestamp;
    }

    // вычисление разности между System.nanoTime() и elapsedRealtimeNanos()
    public static boolean timingLogged;

    static {
        long startTimeBoot = SystemClock.elapsedRealtimeNanos();
        long startNanoTime = System.nanoTime();
        // Positive when elapsedRealtimeNanos is ahead of nanoTime: 5,000 minus 3,000 logs a delay
        // of 2,000 ns.
        long delay = (startTimeBoot - startNanoTime);
        Logger.log("CellWrapper", "nano time delay:" + delay);
        timingLogged = true;
    }
}
