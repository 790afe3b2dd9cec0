/*
 * SurfaceViewRenderer that records the rotated size of each incoming frame and, whenever that size
 * changes, posts an IndexedRunnable with index 7 and the parent UIRTCVideoRendererView to the UI
 * thread before rendering the frame as usual.
 */
package com.e1c.mobile.videocalls;

import android.content.Context;

import common.IndexedRunnable;

import com.e1c.mobile.App;
import com.e1c.mobile.UIRTCVideoRendererView;

import org.webrtc.Size;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

public class VideoViewRenderer extends SurfaceViewRenderer {

  /**
   * Updated in place on each size change and returned as the same object by getSize, so holders
   * see later sizes.
   */
  public final Size size = new Size(0, 0);

  public VideoViewRenderer(Context context) {
    super(context);
  }

  public Size getSize() {
    return size;
  }

  @Override
  public final void onFrame(VideoFrame frame) {

    int width = frame.getRotatedWidth();
    int height = frame.getRotatedHeight();

    // Since size starts at 0x0, the first frame with nonzero dimensions triggers a notification; a
    // 640x480 frame rotated by 90 degrees is recorded as 480x640.
    if (size.width != width || size.height != height) {
      size.width = width;
      size.height = height;

      // The cast requires the parent to be a UIRTCVideoRendererView; with no parent the
      // notification is skipped but the frame is still drawn.
      UIRTCVideoRendererView parent = (UIRTCVideoRendererView) getParent();
      if (parent != null) {
        App.sActivity.runOnUiThread(new IndexedRunnable(7, parent));
      }
    }

    super.onFrame(frame);
  }
}
