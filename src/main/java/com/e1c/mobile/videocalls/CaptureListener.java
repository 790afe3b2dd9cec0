/*
 * Callback interface with start and stop notifications plus a method receiving each WebRTC
 * VideoFrame.
 */
package com.e1c.mobile.videocalls;

import org.webrtc.VideoFrame;

public interface CaptureListener {

  void onStarted();

  void onStopped();

  void onFrame(VideoFrame frame);
}
