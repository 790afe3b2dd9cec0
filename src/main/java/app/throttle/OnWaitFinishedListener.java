/*
 * Callback that DelayedRunner hands to the executor for a delayed run.
 */
package app.throttle;

public interface OnWaitFinishedListener {
    void onWaitFinished();
}
