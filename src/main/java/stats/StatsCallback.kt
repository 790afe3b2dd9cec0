/*
 * Turns each stats report into call events for one peer. It finds the inbound audio and video
 * entries by key, follows each one's trackId to the track entry, and compares audio level, frame
 * size and decoded frame count with what the previous report left on the CallPeer. Speaking
 * changes go out as event 36, size changes through onResolutionChanged, and quality or stall
 * changes as event 33; since the peer's fields carry state between reports, each result depends on
 * the report before it.
 */
package stats

import com.e1c.mobile.videocalls.CallEvent2
import com.e1c.mobile.videocalls.CallPeer
import com.e1c.mobile.videocalls.SendState
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport
import java.util.Objects

// Receives the statistics of a peer connection; [kind] 14 is the sample of one call peer ([target]),
// whose speaking, resolution and video quality changes go to the peer's controller as call events.
class StatsCallback(val kind: Int, val target: Any?) : RTCStatsCollectorCallback {
    override fun onStatsDelivered(
        report: RTCStatsReport,
    ) {
        // The target must be a CallPeer for the cast to succeed; kind is not consulted here.
        val peer = this.target as CallPeer
        val statsMap = report.statsMap
        var audioKey = ""
        var videoKey = ""
        // If several keys match, the last one seen is used. An empty key means no stream of that
        // kind was found.
        for (key in statsMap.keys) {
            if (key.contains("RTCInboundRTPVideoStream")) {
                videoKey = key
            }
            if (key.contains("RTCInboundRTPAudioStream")) {
                audioKey = key
            }
        }
        val audioMissing = audioKey == ""
        val peerId = peer.id
        val controller = peer.controller
        var framesDecoded: Long? = null
        if (!audioMissing) {
            var audioLevel: Double? = null
            try {
                // The inbound stream entry refers by trackId to the track entry that holds
                // audioLevel. Any missing link throws NullPointerException, which leaves
                // audioLevel null, so this sample changes nothing.
                audioLevel = java.lang.Double.parseDouble(
                    statsMap[statsMap[audioKey]!!.members["trackId"]!!.toString()]!!.members["audioLevel"]!!.toString(),
                )
            } catch (e: NullPointerException) {
            }
            if (audioLevel != null) {
                // Levels above 0.05 count as speaking. A change posts event 36 and clears
                // speakingReported, so while the peer keeps speaking the next sample posts
                // active=true once more. Stopping posts only one event.
                val speaking = audioLevel > 0.05
                val wasSpeaking = peer.speaking
                // Worked through: after silence a level of 0.08 posts enabled=true; the next 0.08
                // posts it again and sets speakingReported; later loud samples post nothing until
                // the level falls to 0.05 or less, which posts enabled=false.
                if (wasSpeaking != speaking) {
                    peer.speaking = speaking
                    peer.speakingReported = false
                    val event = CallEvent2()
                    event.type = 36
                    event.callId = peerId
                    event.enabled = speaking
                    controller.dispatch(event)
                } else if (wasSpeaking && !peer.speakingReported) {
                    peer.speakingReported = true
                    val event = CallEvent2()
                    event.type = 36
                    event.callId = peerId
                    event.enabled = true
                    controller.dispatch(event)
                }
            }
        }
        // With no inbound video entry, framesDecoded stays null and this report posts nothing
        // about video.
        if (videoKey != "") {
            var frameWidth: Int?
            var frameHeight: Int? = null
            // A missing frameWidth leaves all three values unusable. A missing frameHeight or
            // framesDecoded stops parsing at that point. In either case the block below is skipped
            // for this sample.
            try {
                val members = statsMap[statsMap[videoKey]!!.members["trackId"]!!.toString()]!!.members
                val width = members["frameWidth"]
                // Without this check a missing width would reach parseInt as the text "null";
                // requireNonNull turns it into the NullPointerException that the outer catch
                // handles.
                Objects.requireNonNull(width)
                frameWidth = Integer.parseInt(width.toString())
                try {
                    frameHeight = Integer.parseInt(members["frameHeight"]!!.toString())
                    framesDecoded = java.lang.Long.parseLong(members["framesDecoded"]!!.toString())
                } catch (e: NullPointerException) {
                }
            } catch (e: NullPointerException) {
                frameWidth = null
            }
            if (frameWidth != null && frameHeight != null && framesDecoded != null) {
                // Stats are sampled every half second.
                val decodeRate = (framesDecoded - peer.framesDecoded) / 0.5
                peer.framesDecoded = framesDecoded
                // Each sample with no new frames adds 0.5 s to the stall time, up to 4.0. Any
                // decoded frame resets it to 0, so the stream counts as stalled after eight empty
                // samples in a row.
                if (decodeRate == 0.0) {
                    val stallSeconds = peer.stallSeconds
                    if (stallSeconds < 4.0) {
                        peer.stallSeconds = stallSeconds + 0.5
                    }
                } else {
                    peer.stallSeconds = 0.0
                }
                // With the incoming video profile 1 (off) the resolution is reported as 0x0, and it is reported even
                // though no frames are being decoded.
                if (peer.inVideoProfile == 1) {
                    // These zeros also feed the score below, so in profile 1 scale is 0 and, when
                    // every expected value is set, the level becomes 3.
                    frameWidth = 0
                    frameHeight = 0
                }
                // Outside profile 1 a stream with no new frames reports no size change, so the
                // last reported size stays until decoding resumes.
                val shouldReport = peer.inVideoProfile == 1 || decodeRate > 0.0
                val resolution = peer.lastResolution
                // A new resolution is only sent when it differs from the last one sent and
                // reporting is allowed.
                if ((resolution.width != frameWidth || resolution.height != frameHeight) && shouldReport) {
                    resolution.width = frameWidth
                    resolution.height = frameHeight
                    controller.onResolutionChanged(peerId, peer.mediaInfo, frameWidth, frameHeight)
                }
                val state = SendState()
                // Seeded with the current level, so skipping the score below keeps that level and
                // only the stalled flag can differ.
                state.level = peer.sendState.level
                state.stalled = peer.stallSeconds >= 4.0
                val expected = peer.mediaInfo
                // If any expected value is 0, the previous level is carried over unchanged.
                // Otherwise a score of 60 or more gives level 1, 30 to below 60 gives level 2, and
                // below 30 gives level 3.
                if (expected.width != 0 && expected.height != 0 && expected.frameRate != 0) {
                    // Percent of the expected size received, on the tighter axis: 640x360 against
                    // an expected 1280x720 gives min(0.5, 0.5) * 100 = 50.
                    val scale = Math.min(frameWidth.toDouble() / peer.mediaInfo.width, frameHeight.toDouble() / peer.mediaInfo.height) * 100.0
                    // Weighted by the share of the expected frame rate: 15 of 30 fps at scale 50
                    // gives 25, level 3; full size at 24 of 30 fps gives 80, level 1.
                    val score = decodeRate / peer.mediaInfo.frameRate * scale
                    state.level = 1
                    if (score < 60.0) {
                        state.level = 2
                    }
                    if (score < 30.0) {
                        state.level = 3
                    }
                }
                val current = peer.sendState
                // Event 33 is posted only when the level or the stalled flag changes, not on every
                // sample.
                if (current.level != state.level || current.stalled != state.stalled) {
                    // Each report builds a fresh SendState, so the object handed to this event is
                    // not changed by later reports in this code.
                    peer.sendState = state
                    val event = CallEvent2()
                    event.type = 33
                    event.callId = peerId
                    event.state = state
                    controller.dispatch(event)
                }
            }
        }
    }
}
