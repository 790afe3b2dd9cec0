/*
 * No-op base for SDP callbacks: an instance meets the observer interface while ignoring every
 * success and failure, error strings included.
 */
package sdp;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Observer of a peer connection's description calls whose results need no answer: every callback
 * does nothing. Kind tells its uses apart (21: the call session's descriptions); subclasses
 * override the callbacks they act on.
 */
public class SdpResultObserver implements SdpObserver {
    /**
     * Only stored here; none of these callbacks reads it, so subclasses decide whether it matters.
     */
    public final int kind;

    public SdpResultObserver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCreateSuccess(SessionDescription description) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
    }
}
