/*
 * Holds a CameraTorch value together with a long timestamp.
 */
package com.e1c.mobile;

public final class TimedPayload
{
    public CameraTorch payload;
    public long timestamp;
}
