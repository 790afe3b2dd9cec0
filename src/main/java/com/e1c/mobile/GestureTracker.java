/*
 * Keeps a decaying velocity sum for each axis. anchorStart and anchorEnd hold, for X and Y, the
 * time the current direction began. Each update with a new timestamp halves both sums and moves
 * both anchors halfway toward the previous time before the new sample is added.
 */
package com.e1c.mobile;

public final class GestureTracker {
    public long anchorStart;
    public long anchorEnd;
    public long lastTime;
    public float velocityX;
    public float velocityY;
    public boolean initialized;
    public int pendingX;
    public int pendingY;

    /**
     * The first call just starts from zero. Example: velocityX 10 and a sample of 4 at a later
     * time give 10/2 + 4 = 9. A sample of -3 instead replaces the sum with -3 and sets anchorStart
     * to the previous call's time. A zero sample never counts as a reversal.
     */
    public final void update(long time, float velocityX, float velocityY) {
        if (!this.initialized) {
            this.lastTime = time;
            this.anchorStart = time;
            this.anchorEnd = time;
            this.velocityX = 0.0f;
            this.velocityY = 0.0f;
            this.initialized = true;
        } else {
            long lastTime = this.lastTime;
            if (time != lastTime) {
                this.anchorStart = (this.anchorStart + lastTime) / 2L;
                this.velocityX /= 2.0F;
                this.anchorEnd = (this.anchorEnd + lastTime) / 2L;
                this.velocityY /= 2.0F;
            }
        }
        // Checking if the starting direction has changed.
        if (this.velocityX < 0.0f && velocityX > 0.0f || this.velocityX > 0.0f && velocityX < 0.0f) {
            this.velocityX = velocityX;
            this.anchorStart = this.lastTime;
        } else {
            this.velocityX += velocityX;
        }
        if (this.velocityY < 0.0f && velocityY > 0.0f || this.velocityY > 0.0f && velocityY < 0.0f) {
            this.velocityY = velocityY;
            this.anchorEnd = this.lastTime;
        } else {
            this.velocityY += velocityY;
        }
        this.lastTime = time;
    }
}
