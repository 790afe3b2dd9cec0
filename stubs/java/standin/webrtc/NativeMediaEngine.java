/*
 * Stand-in for WebRTC's native library (libjingle_peerconnection_so), the media engine that the
 * org.webrtc Java classes call and that has no build for this host: the Java part. The stand-in's C
 * part (stubs/webrtc, built by the build under the library's name) hands every native call of those
 * classes to call() below. It keeps the factories, sources, tracks, sinks, peer connections,
 * senders, receivers, transceivers and data channels that the calls make, writes a session
 * description from a connection's tracks and data channels, reads the remote one for its media
 * sections and streams, answers the description and statistics calls on its own signaling thread,
 * and hands the frames that a capturer delivers to a video source on to the sinks of that source's
 * tracks. It sends and receives no media and gathers no ICE candidates: a connection stays new and
 * its data channels connecting. Any other native call answers 0, false or null.
 */
package standin.webrtc;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;

public final class NativeMediaEngine {

	/** A video or audio source; its frames go to the sinks of the tracks made from it. */
	static final class Source {
	}

	static final class Track {
		final String id;
		final String kind;
		final Source source;
		boolean enabled = true;
		final List<VideoSink> sinks = new ArrayList<>();

		Track(String id, String kind, Source source) {
			this.id = id;
			this.kind = kind;
			this.source = source;
		}
	}

	static final class Sender {
		long track;
		final String kind;
		List<String> streams;

		Sender(long track, String kind, List<String> streams) {
			this.track = track;
			this.kind = kind;
			this.streams = streams;
		}
	}

	static final class Transceiver {
		final String kind;
		final long sender;
		final long receiver;
		RtpTransceiver.RtpTransceiverDirection direction;
		String mid;

		Transceiver(String kind, long sender, long receiver, RtpTransceiver.RtpTransceiverDirection direction) {
			this.kind = kind;
			this.sender = sender;
			this.receiver = receiver;
			this.direction = direction;
		}
	}

	static final class Connection {
		final PeerConnection.Observer observer;
		final String ufrag = token(8);
		final String pwd = token(24);
		final List<Long> transceivers = new ArrayList<>();
		final List<Long> channels = new ArrayList<>();
		final List<IceCandidate> remoteCandidates = new ArrayList<>();
		final Map<String, MediaStream> remoteStreams = new HashMap<>();
		SessionDescription local;
		SessionDescription remote;
		int version = 1;

		Connection(PeerConnection.Observer observer) {
			this.observer = observer;
		}
	}

	private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
	private static final AtomicLong nextHandle = new AtomicLong(1);
	private static final Random random = new Random();
	/** The thread that description and statistics results are handed on from, as WebRTC's own. */
	private static final ExecutorService signaling = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "standin-signaling");
		thread.setDaemon(true);
		return thread;
	});

	private NativeMediaEngine() {
	}

	/** The answer to a native call "Class.method" of object self (null for a static method). */
	public static Object call(String name, Object self, Object[] a) throws Exception {
		switch (name) {
			case "PeerConnectionFactory.nativeCreatePeerConnectionFactory":
				return construct(PeerConnectionFactory.class, new Class<?>[] {long.class}, add(new Object()));
			case "PeerConnectionFactory.nativeCreateAudioSource":
			case "PeerConnectionFactory.nativeCreateVideoSource":
				return add(new Source());
			case "PeerConnectionFactory.nativeCreateAudioTrack":
				return add(new Track((String) a[1], MediaStreamTrack.AUDIO_TRACK_KIND, get(a[2])));
			case "PeerConnectionFactory.nativeCreateVideoTrack":
				return add(new Track((String) a[1], MediaStreamTrack.VIDEO_TRACK_KIND, get(a[2])));
			case "PeerConnection.nativeCreatePeerConnectionObserver":
				return add(a[0]);
			case "PeerConnectionFactory.nativeCreatePeerConnection":
				// Only the observer is read from the arguments; the connection's configuration and
				// constraints, such as the ICE servers that WebRTC applies, have no effect here.
				return add(new Connection((PeerConnection.Observer) get(a[3])));
			case "PeerConnection.nativeFreeOwnedPeerConnection":
			case "PeerConnectionFactory.nativeFreeFactory":
			case "VideoTrack.nativeFreeSink":
				handles.remove((Long) a[0]);
				return null;

			case "MediaStreamTrack.nativeGetId":
				return ((Track) get(a[0])).id;
			case "MediaStreamTrack.nativeGetKind":
				return ((Track) get(a[0])).kind;
			case "MediaStreamTrack.nativeGetEnabled":
				return ((Track) get(a[0])).enabled;
			case "MediaStreamTrack.nativeSetEnabled":
				((Track) get(a[0])).enabled = (Boolean) a[1];
				return true;
			// Every track reports LIVE, even once freed, while WebRTC reports ENDED for a track
			// that has ended.
			case "MediaStreamTrack.nativeGetState":
				return MediaStreamTrack.State.LIVE;
			case "VideoTrack.nativeWrapSink":
				return add(a[0]);
			case "VideoTrack.nativeAddSink":
				synchronized (handles) {
					((Track) get(a[0])).sinks.add((VideoSink) get(a[1]));
				}
				return null;
			case "VideoTrack.nativeRemoveSink":
				synchronized (handles) {
					((Track) get(a[0])).sinks.remove((VideoSink) get(a[1]));
				}
				return null;
			case "NativeAndroidVideoTrackSource.nativeAdaptFrame": {
				// Frames are passed on whole: no cropping, scaling or dropping.
				int width = (Integer) a[1];
				int height = (Integer) a[2];
				return new VideoProcessor.FrameAdaptationParameters(0, 0, width, height, width, height, (Long) a[4], false);
			}
			case "NativeAndroidVideoTrackSource.nativeOnFrameCaptured":
				deliver(get(a[0]), new VideoFrame((VideoFrame.Buffer) a[3], (Integer) a[1], (Long) a[2]));
				return null;
			case "JniCommon.nativeAllocateByteBuffer":
				return ByteBuffer.allocateDirect((Integer) a[0]);

			// Adding a track, a transceiver or a data channel never calls the observer's
			// onRenegotiationNeeded, which WebRTC fires to ask for a new offer.
			case "PeerConnection.nativeAddTrack":
				return addTransceiver(self, (Long) a[0], RtpTransceiver.RtpTransceiverDirection.SEND_RECV, (List<String>) a[1]).getSender();
			case "PeerConnection.nativeAddTransceiverWithTrack": {
				RtpTransceiver.RtpTransceiverInit init = (RtpTransceiver.RtpTransceiverInit) a[1];
				return addTransceiver(self, (Long) a[0], (RtpTransceiver.RtpTransceiverDirection) field(init, "direction"),
						(List<String>) field(init, "streamIds"));
			}
			case "PeerConnection.nativeCreateDataChannel": {
				long channel = add(a[0]);
				connection(self).channels.add(channel);
				return new DataChannel(channel);
			}
			// The offer and answer constraints are not read: both descriptions are written only
			// from the connection's own transceivers and channels.
			case "PeerConnection.nativeCreateOffer":
				describe(self, (SdpObserver) a[0], SessionDescription.Type.OFFER);
				return null;
			case "PeerConnection.nativeCreateAnswer":
				describe(self, (SdpObserver) a[0], SessionDescription.Type.ANSWER);
				return null;
			// Any description is accepted in any order and onSignalingChange is never called,
			// while WebRTC checks the signaling state, fails an answer with no offer before it,
			// and reports each change of state.
			case "PeerConnection.nativeSetLocalDescription":
				setDescription(self, (SdpObserver) a[0], (SessionDescription) a[1], true);
				return null;
			case "PeerConnection.nativeSetRemoteDescription":
				setDescription(self, (SdpObserver) a[0], (SessionDescription) a[1], false);
				return null;
			case "PeerConnection.nativeAddIceCandidate": {
				// A candidate is taken only once the remote description is known, as WebRTC does.
				Connection connection = connection(self);
				synchronized (connection) {
					if (connection.remote == null)
						return false;
					connection.remoteCandidates.add(new IceCandidate((String) a[0], (Integer) a[1], (String) a[2]));
					return true;
				}
			}
			case "PeerConnection.nativeNewGetStats":
				stats(self, (RTCStatsCollectorCallback) a[0]);
				return null;

			case "RtpSender.nativeGetTrack":
				return ((Sender) get(a[0])).track;
			case "RtpSender.nativeGetMediaType":
				return ((Sender) get(a[0])).kind;
			case "RtpSender.nativeGetId":
			case "RtpReceiver.nativeGetId":
				return String.valueOf(a[0]);
			case "RtpReceiver.nativeGetTrack":
				return get(a[0]);
			case "RtpTransceiver.nativeGetSender":
				return new RtpSender(((Transceiver) get(a[0])).sender);
			case "RtpTransceiver.nativeGetReceiver":
				return new RtpReceiver(((Transceiver) get(a[0])).receiver);

			case "DataChannel.nativeRegisterObserver":
				return add(a[0]);
			case "DataChannel.nativeUnregisterObserver":
				handles.remove((Long) a[0]);
				return null;
			case "DataChannel.nativeState":
				// Nothing carries a channel's data: it stays connecting.
				return DataChannel.State.CONNECTING;
			default:
				return null;
		}
	}

	private static long add(Object value) {
		long handle = nextHandle.getAndIncrement();
		handles.put(handle, value);
		return handle;
	}

	private static <T> T get(Object handle) {
		return (T) handles.get((Long) handle);
	}

	private static Object field(Object object, String name) throws ReflectiveOperationException {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static <T> T construct(Class<T> type, Class<?>[] parameters, Object... values) throws ReflectiveOperationException {
		Constructor<T> constructor = type.getDeclaredConstructor(parameters);
		constructor.setAccessible(true);
		return constructor.newInstance(values);
	}

	private static Connection connection(Object peerConnection) throws ReflectiveOperationException {
		return get(field(peerConnection, "nativePeerConnection"));
	}

	private static String token(int length) {
		String digits = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++)
			text.append(digits.charAt(random.nextInt(digits.length())));
		return text.toString();
	}

	/** Hands a captured frame to the sinks of every enabled track made from the source. */
	private static void deliver(Source source, VideoFrame frame) {
		List<VideoSink> sinks = new ArrayList<>();
		synchronized (handles) {
			for (Object value : handles.values())
				if (value instanceof Track && ((Track) value).source == source && ((Track) value).enabled)
					sinks.addAll(((Track) value).sinks);
		}
		for (VideoSink sink : sinks)
			sink.onFrame(frame);
	}

	/** A transceiver sending the track (0 for none), with a receiver and its own receive track. */
	private static RtpTransceiver addTransceiver(Object peerConnection, long track, RtpTransceiver.RtpTransceiverDirection direction,
			List<String> streams) throws ReflectiveOperationException {
		String kind = track != 0 ? ((Track) get(track)).kind : MediaStreamTrack.VIDEO_TRACK_KIND;
		long sender = add(new Sender(track, kind, streams == null ? new ArrayList<>() : new ArrayList<>(streams)));
		long received = add(new Track(token(12), kind, null));
		long handle = add(new Transceiver(kind, sender, add(received), direction));
		connection(peerConnection).transceivers.add(handle);
		return construct(RtpTransceiver.class, new Class<?>[] {long.class}, handle);
	}

	/** Writes an offer from the connection's transceivers and data channels, or an answer to the remote offer. */
	private static void describe(Object peerConnection, SdpObserver observer, SessionDescription.Type type) throws ReflectiveOperationException {
		Connection connection = connection(peerConnection);
		String sdp;
		synchronized (connection) {
			sdp = type == SessionDescription.Type.ANSWER && connection.remote == null ? null : write(connection, type);
		}
		signaling.execute(() -> {
			if (sdp == null)
				observer.onCreateFailure("no remote offer to answer");
			else
				observer.onCreateSuccess(new SessionDescription(type, sdp));
		});
	}

	private static String write(Connection connection, SessionDescription.Type type) {
		boolean offer = type == SessionDescription.Type.OFFER;
		List<String[]> sections = new ArrayList<>();
		if (offer) {
			for (long handle : connection.transceivers) {
				Transceiver transceiver = get(handle);
				if (transceiver.mid == null)
					transceiver.mid = String.valueOf(sections.size());
				sections.add(new String[] {transceiver.kind, transceiver.mid, String.valueOf(handle)});
			}
			if (!connection.channels.isEmpty())
				sections.add(new String[] {"application", String.valueOf(sections.size()), null});
		} else {
			for (String[] remote : sections(connection.remote.description))
				sections.add(new String[] {remote[0], remote[1], String.valueOf(answering(connection, remote[0], remote[1]))});
		}
		StringBuilder sdp = new StringBuilder();
		sdp.append("v=0\r\no=- ").append(Math.abs(connection.ufrag.hashCode())).append(' ').append(connection.version++)
				.append(" IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
		for (String[] section : sections)
			sdp.append(' ').append(section[1]);
		sdp.append("\r\na=msid-semantic: WMS\r\n");
		for (String[] section : sections) {
			boolean application = section[0].equals("application");
			sdp.append("m=").append(section[0]).append(application ? " 9 UDP/DTLS/SCTP webrtc-datachannel\r\n"
					: section[0].equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? " 9 UDP/TLS/RTP/SAVPF 111\r\n" : " 9 UDP/TLS/RTP/SAVPF 96\r\n");
			// Sections carry no a=fingerprint or a=rtcp-mux line, both of which WebRTC writes into
			// every description, so a real WebRTC peer rejects these descriptions.
			sdp.append("c=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(connection.ufrag).append("\r\na=ice-pwd:").append(connection.pwd)
					.append("\r\na=setup:").append(offer ? "actpass" : "active").append("\r\na=mid:").append(section[1]).append("\r\n");
			if (application) {
				sdp.append("a=sctp-port:5000\r\n");
				continue;
			}
			Transceiver transceiver = section[2].equals("0") ? null : get(Long.parseLong(section[2]));
			Sender sender = transceiver == null ? null : get(transceiver.sender);
			boolean sending = sender != null && sender.track != 0
					&& transceiver.direction != RtpTransceiver.RtpTransceiverDirection.RECV_ONLY
					&& transceiver.direction != RtpTransceiver.RtpTransceiverDirection.INACTIVE;
			sdp.append(sending ? "a=sendrecv\r\n" : "a=recvonly\r\n");
			if (sending)
				for (String stream : sender.streams.isEmpty() ? Collections.singletonList("-") : sender.streams)
					sdp.append("a=msid:").append(stream).append(' ').append(((Track) get(sender.track)).id).append("\r\n");
			sdp.append(section[0].equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
		}
		return sdp.toString();
	}

	/** The media sections of a description: kind, mid and the stream ids of its msid lines. */
	private static List<String[]> sections(String sdp) {
		List<String[]> sections = new ArrayList<>();
		String[] current = null;
		for (String line : sdp.split("\r?\n")) {
			if (line.startsWith("m=")) {
				current = new String[] {line.substring(2, line.indexOf(' ')), String.valueOf(sections.size()), "", "sendrecv"};
				sections.add(current);
			} else if (current != null && line.startsWith("a=mid:")) {
				current[1] = line.substring(6);
			} else if (current != null && line.startsWith("a=msid:")) {
				current[2] += line.substring(7).split(" ")[0] + " ";
			} else if (current != null && (line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive"))) {
				current[3] = line.substring(2);
			}
		}
		return sections;
	}

	/** The local transceiver that answers a remote section: the one with its mid, else a free one of its kind. */
	private static long answering(Connection connection, String kind, String mid) {
		for (long handle : connection.transceivers)
			if (mid.equals(((Transceiver) get(handle)).mid))
				return handle;
		for (long handle : connection.transceivers) {
			Transceiver transceiver = get(handle);
			if (transceiver.mid == null && transceiver.kind.equals(kind)) {
				transceiver.mid = mid;
				return handle;
			}
		}
		// An unmatched remote section gets no transceiver (0, answered recvonly), while WebRTC
		// makes a new receiving transceiver for it when the remote offer is set.
		return 0;
	}

	/**
	 * Stores the description and reports success. A remote description's streams (its msid lines in
	 * sections that the remote side sends) are announced to the connection's observer, each once.
	 */
	private static void setDescription(Object peerConnection, SdpObserver observer, SessionDescription description, boolean local)
			throws ReflectiveOperationException {
		Connection connection = connection(peerConnection);
		Map<String, MediaStream> added = new LinkedHashMap<>();
		synchronized (connection) {
			if (local)
				connection.local = description;
			else
				connection.remote = description;
			if (!local) {
				for (String[] section : sections(description.description)) {
					if (section[0].equals("application") || section[3].equals("recvonly") || section[3].equals("inactive"))
						continue;
					for (String streamId : section[2].trim().split(" ")) {
						if (streamId.isEmpty() || connection.remoteStreams.containsKey(streamId))
							continue;
						MediaStream stream = added.get(streamId);
						if (stream == null) {
							stream = new MediaStream(add(streamId));
							added.put(streamId, stream);
						}
						Method addTrack = MediaStream.class.getDeclaredMethod(
								section[0].equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? "addNativeAudioTrack" : "addNativeVideoTrack", long.class);
						addTrack.setAccessible(true);
						addTrack.invoke(stream, add(new Track(token(12), section[0], null)));
					}
				}
				connection.remoteStreams.putAll(added);
			}
		}
		// Remote streams are announced only through onAddStream; WebRTC also calls onAddTrack for
		// each new remote track with its receiver.
		signaling.execute(() -> {
			observer.onSetSuccess();
			for (MediaStream stream : added.values())
				connection.observer.onAddStream(stream);
		});
	}

	/** Reports the connection's own entry: no media flows, so no stream has statistics. */
	private static void stats(Object peerConnection, RTCStatsCollectorCallback callback) throws ReflectiveOperationException {
		Connection connection = connection(peerConnection);
		long now = System.currentTimeMillis() * 1000;
		Map<String, Object> members = new HashMap<>();
		members.put("dataChannelsOpened", 0L);
		members.put("dataChannelsClosed", 0L);
		Map<String, RTCStats> report = new HashMap<>();
		report.put("P", new RTCStats(now, "peer-connection", "P", members));
		signaling.execute(() -> callback.onStatsDelivered(new RTCStatsReport(now, report)));
	}
}
