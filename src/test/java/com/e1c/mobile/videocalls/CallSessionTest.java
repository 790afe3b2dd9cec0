/*
 * Runs call sessions through RTCProcessImpl as the engine does. Each test sends JSON commands with
 * sendMessage and reads the JSON events that come back through receiveMessage, one per call of
 * next. Peers are kept in callState.videoTracksById by peer id, so tests reach a peer's CallPeer
 * and RemoteSession there and play WebRTC's part by calling its observers and callbacks directly.
 * Each command yields its events in a fixed order, so tests drop the ones they do not check with
 * bare next calls. packet, sample and stats build the binary screen-sharing messages and
 * statistics reports those callbacks take.
 */
package com.e1c.mobile.videocalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.SparseArray;

import app.appset.MediaRegistry;

import com.e1c.mobile.AppHarness;
import com.e1c.mobile.UIRTCScreenRendererView;
import com.e1c.mobile.UIRTCVideoRendererView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

import stats.StatsCallback;

/**
 * The call session as the engine runs it: commands into RTCProcessImpl.sendMessage, events out of
 * receiveMessage, with WebRTC's media engine stand-in under the peer connections.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSessionTest
{
	/** A remote description that sends one video stream, as the other side's offer or answer. */
	private static final String REMOTE = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0\r\n"
			+ "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=sendrecv\r\na=msid:remote remote-video\r\n"
			+ "a=rtpmap:96 VP8/90000\r\n";

	/**
	 * A fresh process object per test, made after the app launch so it starts with an empty call
	 * state.
	 */
	private RTCProcessImpl rtc;

	@Before
	public void startSession()
	{
		AppHarness.launch();
		rtc = new RTCProcessImpl();
	}

	/** The next event that the engine reads; fails, instead of blocking, when none comes. */
	static JSONObject next(RTCProcessImpl rtc) throws JSONException
	{
		AppHarness.waitFor(() -> {
			// The check locks the queue itself, and receiveMessage is called only once the queue
			// holds an event, so the read takes that event instead of waiting for one.
			synchronized (rtc.callState.commandQueue)
			{
				return !rtc.callState.commandQueue.isEmpty();
			}
		});
		return new JSONObject(rtc.receiveMessage());
	}

	private JSONObject next() throws JSONException
	{
		return next(rtc);
	}

	private void send(String command)
	{
		rtc.sendMessage(command);
	}

	@Test
	public void connectOffersTheDesktopChannelAndShowsTheRemoteVideo() throws Exception
	{
		send("{\"type\":\"connect\",\"peerId\":7,\"connType\":3,"
				+ "\"iceServers\":[{\"url\":\"stun:127.0.0.1:3478\",\"username\":\"u\",\"password\":\"p\"}]}");
		// connect yields the new stream first and then the offer; the stream event already carries
		// peer id 7.
		JSONObject stream = next();
		assertEquals("onNewMediaStream", stream.getString("type"));
		assertEquals(7, stream.getInt("peerId"));
		JSONObject offer = next();
		assertEquals("onSDPOffer", offer.getString("type"));
		// The initiator of a remote desktop session offers its data channel.
		assertTrue(offer.getString("sdp").contains("m=application"));

		// REMOTE serves as the answer here, and its one sendrecv video line gives the peer a
		// remote video track.
		send("{\"type\":\"setSDPAnswer\",\"peerId\":7,\"sdp\":" + JSONObject.quote(REMOTE) + "}");
		JSONObject remote = next();
		assertEquals("onChangeMediaStream", remote.getString("type"));
		// The video track id is the peer id, 7, which is what the renderer view is given below.
		assertEquals(7, remote.getInt("videoTrack"));
		assertEquals("acquired", remote.getString("webcamStatus"));
		// Only the webcam status reads acquired here; the microphone status is notFound.
		assertEquals("notFound", remote.getString("micStatus"));

		// The engine then shows the peer's video track in a renderer view.
		UIRTCVideoRendererView view = (UIRTCVideoRendererView) UIRTCVideoRendererView.create(1L);
		view.addVideoTrack(7, true);
		assertEquals(1, view.getChildCount());
		assertEquals(7, view.trackId);
	}

	@Test
	public void receiveAnswersTheRemoteOffer() throws Exception
	{
		// receive makes no offer, so only the stream event follows, and the offer must come from
		// the other side.
		send("{\"type\":\"receive\",\"peerId\":8,\"connType\":2}");
		assertEquals("onNewMediaStream", next().getString("type"));

		send("{\"type\":\"setSDPOffer\",\"peerId\":8,\"sdp\":" + JSONObject.quote(REMOTE) + "}");
		// setSDPOffer reports the changed stream before the answer.
		assertEquals("onChangeMediaStream", next().getString("type"));
		JSONObject answer = next();
		assertEquals("onSDPAnswer", answer.getString("type"));
		assertEquals(8, answer.getInt("peerId"));
		// No local media was made, so the answer only receives the offered video.
		assertTrue(answer.getString("sdp").contains("m=video"));
		assertTrue(answer.getString("sdp").contains("a=recvonly"));
	}

	@Test
	public void iceCandidatesAndMuteReachTheEngineWithTheirFields() throws Exception
	{
		send("{\"type\":\"connect\",\"peerId\":4,\"connType\":2}");
		// The two reads drop connect's new-stream and offer events.
		next();
		next();
		// The CallPeer for peer 4 is found under its peer id.
		CallPeer peer = (CallPeer) rtc.callState.videoTracksById.get(4);
		// WebRTC hands a gathered candidate to the peer's observer.
		new PeerConnectionObserver(peer).onIceCandidate(new IceCandidate("0", 1, "candidate:1 1 udp 1 127.0.0.1 5000 typ host"));
		JSONObject candidate = next();
		assertEquals("onIceCandidate", candidate.getString("type"));
		// The candidate's mid, line index and text reach the engine unchanged.
		assertEquals("0", candidate.getString("sdpMid"));
		assertEquals(1, candidate.getInt("sdpMLineIndex"));
		assertEquals("candidate:1 1 udp 1 127.0.0.1 5000 typ host", candidate.getString("sdp"));

		// A mute is reported for any peer, with its own flags.
		send("{\"type\":\"mute\",\"peerId\":42,\"video\":true,\"audio\":false}");
		JSONObject mute = next();
		assertEquals("onMute", mute.getString("type"));
		assertEquals(42, mute.getInt("peerId"));
		assertTrue(mute.getBoolean("video"));
		assertFalse(mute.getBoolean("audio"));
	}

	@Test
	public void localStreamWithoutTheDevicesReportsNoMedia() throws Exception
	{
		// The engine stand-in grants no device lock, as an engine whose devices are taken.
		send("{\"type\":\"makeLocalStream\",\"peerId\":1}");
		assertEquals("onNewMediaStream", next().getString("type"));
		JSONObject changed = next();
		assertEquals("onChangeMediaStream", changed.getString("type"));
		assertEquals("notFound", changed.getString("micStatus"));
		assertEquals("notFound", changed.getString("webcamStatus"));
		// The lock is asked for exactly once with both arguments 1, and since it is not granted,
		// no audio track is made.
		assertEquals(1, AppHarness.engineCalls("MultimediaToolsImpl.NativeTryLockDevices(1, 1)").size());
		assertNull(rtc.callState.audioTrack);
	}

	@Test
	public void closeAndShutdownReleaseThePeersAndTheContext() throws Exception
	{
		send("{\"type\":\"receive\",\"peerId\":3,\"connType\":2}");
		next();
		send("{\"type\":\"setSDPOffer\",\"peerId\":3,\"sdp\":" + JSONObject.quote(REMOTE) + "}");
		next();
		// After receive and setSDPOffer, three events are dropped: new stream, changed stream and
		// answer.
		next();
		// The peer's video track is also registered in MediaRegistry under peer id 3, and closing
		// must remove it from both places.
		assertNotNull(((SparseArray) MediaRegistry.getInstance().videoTracks).get(3));

		send("{\"type\":\"closeMediaStream\",\"peerId\":3}");
		assertEquals("onCloseMediaStream", next().getString("type"));
		assertNull(rtc.callState.videoTracksById.get(3));
		assertNull(((SparseArray) MediaRegistry.getInstance().videoTracks).get(3));

		send("{\"type\":\"shutdown\"}");
		assertEquals("onShutdown", next().getString("type"));
		// The next session gets an EGL context again.
		assertNotNull(new RTCProcessImpl().callState.eglBase);
	}

	/** A screen-sharing packet from the remote side: type 7169, the command and its fields. */
	private static DataChannel.Buffer packet(int command, Object... fields)
	{
		// Counts four bytes for the two short header values, then 4 per Integer, 1 per Byte, an
		// array's own length, and 2 for anything else, which must be a Short because the writing
		// loop casts it so. For example, four shorts and a byte give 4 + 4 * 2 + 1 = 13 bytes.
		int size = 4;
		for (Object field : fields)
			size += field instanceof Integer ? 4 : field instanceof Byte ? 1 : field instanceof byte[] ? ((byte[]) field).length : 2;
		ByteBuffer data = ByteBuffer.allocate(size);
		// Fields follow in argument order, big-endian, as ByteBuffer writes by default.
		data.putShort((short) 7169).putShort((short) command);
		for (Object field : fields)
		{
			if (field instanceof Integer)
				data.putInt((Integer) field);
			else if (field instanceof Byte)
				data.put((Byte) field);
			else if (field instanceof byte[])
				data.put((byte[]) field);
			else
				data.putShort((Short) field);
		}
		// Flipping sets the limit to what was written and the position back to zero, so the
		// channel reads the packet from its first byte.
		data.flip();
		// The true flag marks the buffer as binary.
		return new DataChannel.Buffer(data, true);
	}

	@Test
	public void remoteScreenComesOverTheDesktopChannelIntoItsView() throws Exception
	{
		send("{\"type\":\"connect\",\"peerId\":6,\"connType\":3}");
		next();
		next();
		// Connecting with connType 3 gives the peer a RemoteSession with a data channel, and the
		// observer is built on that channel in WebRTC's place.
		RemoteSession session = ((CallPeer) rtc.callState.videoTracksById.get(6)).session;
		// WebRTC hands the remote side's messages to the channel's observer.
		ChannelObserver channel = new ChannelObserver(session, session.channel);
		// Command 0 carries values the later checks read back: 11 returns as the frame number, 256
		// as the width and 160 as the dpi.
		channel.onMessage(packet(0, (short) 11, (short) 256, (short) 128, (short) 160, (byte) 0));
		JSONObject sharing = next();
		assertEquals("onRemoteScreenSharing", sharing.getString("type"));
		assertTrue(sharing.getBoolean("enabled"));

		send("{\"type\":\"openScreenStream\",\"peerId\":6}");
		// openScreenStream is handled asynchronously; waiting until the session's frame number is
		// 11 makes sure the command has taken effect before any tiles are sent.
		AppHarness.waitFor(() -> session.frameNumber == 11);
		// A solid red 128 by 128 PNG is the one tile of the screen.
		Bitmap tile = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		tile.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		tile.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Command 2 for frame 11 comes before the tile itself. Command 3 then sends the tile, with
		// the PNG's byte length as an Integer just ahead of its bytes.
		channel.onMessage(packet(2, (short) 11, (short) 1, 0, (short) 1));
		channel.onMessage(packet(3, (short) 11, (short) 1, (short) 0, (short) 128, png.size(), png.toByteArray()));
		// The open event follows only once the frame's tile has come in.
		JSONObject open = next();
		assertEquals("onOpenScreen", open.getString("type"));
		assertEquals(256, open.getInt("width"));
		assertEquals(160, open.getInt("dpi"));

		// The engine shows the screen in its view.
		UIRTCScreenRendererView view = (UIRTCScreenRendererView) UIRTCScreenRendererView.create(2L);
		// The view takes the video track id from the open event.
		view.setScreenTrack(open.getInt("videoTrack"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(256, view.contentImage.width);
		// Pixel (200, 10) lies inside the 256-pixel-wide screen and must show the red tile once
		// the main looper has run the view's update.
		assertEquals(Color.RED, ((Bitmap) view.contentImage.drawable).getPixel(200, 10));
	}

	/** One statistics sample as WebRTC delivers it: inbound streams linked by trackId to their tracks. */
	private static RTCStatsReport sample(double audioLevel, int width, int height, long framesDecoded)
	{
		// Each inbound stream names its track by trackId, and the track entry holds the values:
		// audioLevel for audio track A, and frame size and decoded frame count for video track V.
		Map<String, RTCStats> stats = new HashMap<>();
		stats.put("RTCInboundRTPAudioStream_1", stats("RTCInboundRTPAudioStream_1", "trackId", "A"));
		stats.put("A", stats("A", "audioLevel", audioLevel));
		stats.put("RTCInboundRTPVideoStream_2", stats("RTCInboundRTPVideoStream_2", "trackId", "V"));
		RTCStats video = stats("V", "frameWidth", width);
		video.getMembers().put("frameHeight", height);
		video.getMembers().put("framesDecoded", framesDecoded);
		stats.put("V", video);
		return new RTCStatsReport(0, stats);
	}

	private static RTCStats stats(String id, String member, Object value)
	{
		Map<String, Object> members = new HashMap<>();
		members.put(member, value);
		return new RTCStats(0, "stats", id, members);
	}

	@Test
	public void statisticsReportSpeakingResolutionAndQuality() throws Exception
	{
		send("{\"type\":\"receive\",\"peerId\":9,\"connType\":2}");
		next();
		// Sets the expected picture, 640 by 480 at 30 frames per second, that later samples are
		// compared with.
		send("{\"type\":\"setMediaInfo\",\"peerId\":9,\"width\":640,\"height\":480,\"frameRate\":30,\"defaultProfile\":true}");
		// The engine's request goes to WebRTC, which answers on its own thread; nothing is sampled yet.
		send("{\"type\":\"updatePeersStats\"}");
		CallPeer peer = (CallPeer) rtc.callState.videoTracksById.get(9);
		// The callback is built directly around the peer, so the test delivers samples itself
		// instead of waiting for WebRTC.
		StatsCallback callback = new StatsCallback(14, peer);

		// Half the expected size at the full frame rate (15 frames in half a second).
		callback.onStatsDelivered(sample(0.3, 320, 240, 15));
		// One sample yields three events in this order: talking, media info, then quality.
		JSONObject talking = next();
		assertEquals("onPeerTalking", talking.getString("type"));
		assertTrue(talking.getBoolean("isTalking"));
		JSONObject media = next();
		assertEquals("onMediaInfoChanged", media.getString("type"));
		assertEquals(320, media.getInt("width"));
		// The width comes from the sample, 320, while the reported frame rate is 30.
		assertEquals(30, media.getInt("frameRate"));
		JSONObject quality = next();
		assertEquals("onVideoQualityChanged", quality.getString("type"));
		// Half the expected size gives average, and since frames were decoded, the stream is not
		// stalled.
		assertEquals("average", quality.getString("quality"));
		assertFalse(quality.getBoolean("stalled"));

		// Still speaking: reported once more. Silent: reported as such.
		callback.onStatsDelivered(sample(0.3, 320, 240, 30));
		assertTrue(next().getBoolean("isTalking"));
		callback.onStatsDelivered(sample(0.01, 320, 240, 45));
		assertFalse(next().getBoolean("isTalking"));
	}
}
