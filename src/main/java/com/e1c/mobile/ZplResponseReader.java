/*
 * Background thread that waits for an 80-byte reply on the printer driver's input stream. It
 * copies the reply into driver.response only when all 80 bytes arrive. It then wakes one thread
 * waiting on PrinterDriverZPL.LOCK, whether reading succeeded, timed out or threw.
 */
package com.e1c.mobile;

public final class ZplResponseReader extends Thread {
    public final PrinterDriverZPL driver;
    public final int responseLength = 80;
    public final int maxPollCount = 1000;

    public ZplResponseReader(PrinterDriverZPL driver) {
        this.driver = driver;
    }

    @Override
    public final void run()
    {
        byte[] tmp = new byte[responseLength];
        try
        {
            // n counts 10 ms sleeps across both waits, so the whole read is limited to 1000
            // checks, about 10 seconds.
            int n = 0;
            while (driver.input.available() == 0 && n < maxPollCount)
            {
                ++n;
                sleep(10);
            }
        
            if (driver.input.available() != 0)
            {
                int i = 0;
                do
                {
                    byte[] buffer = new byte[1];
                    while (driver.input.available() == 0 && n < maxPollCount)
                    {
                        ++n;
                        sleep(10);
                    }
                    // Reads byte by byte within the same polling budget; a short or incomplete
                    // reply is not stored.
                    if (driver.input.available() == 0 || driver.input.read(buffer, 0, 1) != 1)
                        break;
                    tmp[i++] = buffer[0];
                }
                while (i != responseLength);
                
                // A reply cut short leaves driver.response unchanged.
                if (i == responseLength)
                    driver.response = tmp.clone();
            }
            else 
            {
                // Buffer is empty, no response
            }
            synchronized (PrinterDriverZPL.LOCK)
            {
                PrinterDriverZPL.LOCK.notify();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            synchronized (PrinterDriverZPL.LOCK)
            {
                PrinterDriverZPL.LOCK.notify();
            }
        }
    }
}
