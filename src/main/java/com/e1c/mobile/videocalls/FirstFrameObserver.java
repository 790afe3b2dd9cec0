/*
 * When the first frame becomes available, calls the controller's requestCameraSwitch; it keeps no
 * other state.
 */
package com.e1c.mobile.videocalls;

public final class FirstFrameObserver extends FirstFrameCallback {
    public final VideoCallController manager;

    public FirstFrameObserver(VideoCallController manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onFirstFrameAvailable() {
        VideoCallController mgr = this.manager;
        mgr.requestCameraSwitch();
    }

}
