/*
 * Shows a WebRTC video track in a child renderer that is created on first use and sized within
 * this view's bounds. addVideoTrack creates the renderer or detaches its old track, then
 * subscribes it to a track from the shared registry. setBounds and setVideoMode re-run
 * layoutRenderer. setVisible removes and restores both the child and its track subscription, so
 * trackId is the state that survives hiding, and detachNative unsubscribes and releases the
 * renderer.
 */
package com.e1c.mobile;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.e1c.mobile.videocalls.VideoViewRenderer;

import org.webrtc.EglBase;
import org.webrtc.Size;
import org.webrtc.VideoTrack;

import app.appset.MediaRegistry;

public class UIRTCVideoRendererView extends UIView
{
	public VideoViewRenderer renderer;
	public int trackId;
	public int videoMode;
	public boolean mirror;

	public UIRTCVideoRendererView(Context context)
	{
		super(context);
	}

	@Keep
	public static IView create(long nativeHandle)
	{

		UIRTCVideoRendererView view = new UIRTCVideoRendererView(App.sActivity.getApplicationContext());
		// Mode 1, stretch to fill, is the default, and trackId -1 means no track is attached.
		view.videoMode = 1;
		view.trackId = -1;
		view.mirror = false;
		view.nativeHandle = nativeHandle;
		return view;
	}

	@Override
	public void setBounds(float x, float y, float width, float height)
	{
		// Only a size change lays the renderer out again; a position change is applied by
		// scrolling the content instead.
		if (boundsRight != width || boundsBottom != height)
		{
			boundsRight = width;
			boundsBottom = height;
			if (getChildCount() > 0)
			{
				layoutRenderer();
				renderer.requestLayout();
			}
		}
		boundsLeft = x;
		scrollTo(Math.round(boundsLeft), Math.round(boundsTop = y));
	}

	public final void layoutRenderer()
	{
		if (renderer == null) return;

		int left = 0, top = 0;
		int width, height;
		// mode 1 stretches the video over the whole view, other modes keep its aspect ratio
		if (videoMode == 1)
		{
			width = Math.round(boundsRight);
			height = Math.round(boundsBottom);
		}
		else
		{
			Size videoSize = renderer.getSize();
			float videoRatio = (float)videoSize.width / (float)videoSize.height;
			float viewRatio = boundsRight / boundsBottom;
			float fwidth, fheight;
			// With a 400x300 view and 640x360 video, the video is wider, so the renderer is
			// 400x225 with top round(37.5) = 38, letterboxed.
			if (videoRatio > viewRatio)
			{
				fwidth = boundsRight;
				fheight = boundsRight / videoRatio;
				top = Math.round((boundsBottom - fheight) / 2.f);
			} else
			{
				fheight = boundsBottom;
				fwidth = boundsBottom * videoRatio;
				left = Math.round((boundsRight - fwidth) / 2.f);
			}
			width = Math.round(fwidth);
			height = Math.round(fheight);
		}
		renderer.layout(left, top, left + width, top + height);
	}

	@Override
	public void detachNative()
	{
		if (renderer != null)
		{
			// The renderer may already have been removed by setVisible(false), so removal depends
			// on it still being a child.
			if (getChildCount() == 1) removeView(renderer);
			detachTrack();
			renderer.release();
			renderer = null;
		}
		super.detachNative();
	}

	@Keep
	public void addVideoTrack(long videoTrackId, boolean remote)
	{
		if (renderer == null)
		{
			renderer = new VideoViewRenderer(App.sActivity.getApplicationContext());
			renderer.init(((EglBase) MediaRegistry.getInstance().eglBase).getEglBaseContext(), null);
			// A local preview (not remote) is set as a media overlay so it draws above the remote
			// video surface.
			renderer.setZOrderMediaOverlay(!remote);
			renderer.setMirror(mirror);
			addView(renderer);
		} else
		{
			detachTrack();
			// If the new id is not in the registry, trackId stays -1 and later detaches and
			// re-shows skip the track.
			trackId = -1;
		}
		VideoTrack track;
		int id = (int)videoTrackId;
		if ((track = (VideoTrack) ((SparseArray) MediaRegistry.getInstance().videoTracks).get(id)) != null)
		{
			// The renderer's stored frame size is zeroed before the new track is attached.
			Size renderSize = renderer.size;
			renderSize.width = 0;
			renderSize.height = 0;
			track.addSink(renderer);
			trackId = id;
		}
		renderer.requestLayout();
	}

	@Keep
	public void setMirror(boolean mirror)
	{
		this.mirror = mirror;
		if (renderer != null) renderer.setMirror(mirror);
	}

	@Keep
	public void setVideoMode(int videoMode)
	{
		this.videoMode = videoMode;
		layoutRenderer();
	}

	@Override
	public final void doSyncChildren(IView[] views) {}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);

		if (renderer == null) return;
		// The renderer is re-added only if it was removed and a track was attached, so repeated
		// setVisible(true) calls do not re-subscribe.
		if (visible && trackId != -1 && getChildCount() == 0)
		{
			addView(renderer);
			VideoTrack track;
			if ((track = (VideoTrack) ((SparseArray) MediaRegistry.getInstance().videoTracks).get(trackId)) != null)
			{
				Size renderSize = renderer.size;
				renderSize.width = 0;
				renderSize.height = 0;
				track.addSink(renderer);
			}
		} else if (!visible && getChildCount() == 1)
		{
			removeView(renderer);
			detachTrack();
		}
	}

	public final void detachTrack()
	{
		// A track missing from the registry is skipped, leaving nothing to unsubscribe.
		if (trackId != -1)
		{
			VideoTrack track;
			if ((track = (VideoTrack) ((SparseArray) MediaRegistry.getInstance().videoTracks).get(trackId)) != null)
			{
				track.removeSink(renderer);
			}
		}
	}

	@Override
	public final void traceViews(int level) {}
}
