/*
 * Immutable width and height pair; both values are set by the constructor and never reassigned.
 */
package com.e1c.mobile.recogn;

/**
 * Sides of a preview frame as seen in the current screen orientation.
 */
public final class PreviewDimensions
{
    public final int width;
    public final int height;

    public PreviewDimensions(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
