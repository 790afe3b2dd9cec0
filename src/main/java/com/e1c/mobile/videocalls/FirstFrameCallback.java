/*
 * Abstract WebRTC camera events handler that turns the close, disconnect, error, freeze and
 * opening events into final no-ops, so onFirstFrameAvailable is the only handler a subclass must
 * and can implement.
 */
package com.e1c.mobile.videocalls;

import org.webrtc.CameraVideoCapturer;

public abstract class FirstFrameCallback implements CameraVideoCapturer.CameraEventsHandler {

  @Override
  public final void onCameraClosed() {
  }

  @Override
  public final void onCameraDisconnected() {
  }

  @Override
  public final void onCameraError(String errorDescription) {
  }

  @Override
  public final void onCameraFreezed(String freezeInfo) {
  }

  @Override
  public final void onCameraOpening(String cameraName) {
  }
}
