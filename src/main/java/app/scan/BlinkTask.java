/*
 * Drives a blinking status display on a CaptureActivity, choosing its behaviour by kind. Kind 1
 * sets the colour of the activity's x from its F flag and, when F is false, schedules a kind-0
 * task through a DelayedRunner kept in CaptureActivity.W. Kind 0 flips x between visible and
 * invisible. Any other kind treats its target as a DelayedRunner, runs its callback and re-posts
 * its task.
 */
package app.scan;

import android.graphics.Color;
import android.os.Handler;

import app.oaid.DelayedRunner;
import com.google.zxing.client.android.CaptureActivity;

public final class BlinkTask implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        Object object;
        switch (this.kind) {
            case 0: {
                object = this.target;
                // A kind-0 task is built with another BlinkTask as its target, so the activity is
                // reached through that task's own target. Visibility 0 is VISIBLE and 4 is
                // INVISIBLE.
                if (((CaptureActivity)((BlinkTask)object).target).x.getVisibility() == 0) {
                    ((CaptureActivity)((BlinkTask)object).target).x.setVisibility(4);
                    return;
                }
                ((CaptureActivity)((BlinkTask)object).target).x.setVisibility(0);
                return;
            }
            case 1: {
                CaptureActivity activity = (CaptureActivity)this.target;
                if (activity.F) {
                    activity.x.setTextColor(Color.argb((int)255, (int)0, (int)255, (int)0));
                    return;
                }
                activity.x.setTextColor(Color.argb((int)255, (int)255, (int)0, (int)0));
                // Each red pass makes a fresh runner and replaces the one held in W.
                DelayedRunner runner = new DelayedRunner(new BlinkTask(0, this));
                CaptureActivity.W = runner;
                if (runner.posted) return;
                ((Handler)runner.handler).postDelayed((BlinkTask)runner.task, 1000L);
                runner.posted = true;
                return;
            }
        }
        object = (DelayedRunner)this.target;
        ((BlinkTask)((DelayedRunner)object).callback).run();
        boolean bl = ((DelayedRunner)object).toggle;
        BlinkTask runnable = (BlinkTask)((DelayedRunner)object).task;
        Handler handler = (Handler)((DelayedRunner)object).handler;
        // The toggle alternates the delay between re-posts, 333 ms then 1000 ms and so on, which
        // gives an uneven on/off rhythm.
        if (bl) {
            handler.postDelayed(runnable, 1000L);
            ((DelayedRunner)object).toggle = false;
            return;
        }
        handler.postDelayed(runnable, 333L);
        ((DelayedRunner)object).toggle = true;
    }

    public BlinkTask(int n, Object object) {
        this.kind = n;
        this.target = object;
    }
}
