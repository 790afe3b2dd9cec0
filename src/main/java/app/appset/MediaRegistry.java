/*
 * getInstance is synchronized on the class, so two threads calling it first still get one registry
 * and one EGL context. The three maps are SparseArrays keyed by int stream or peer id. A registry
 * made directly with a kind starts with every Object field null.
 */
package app.appset;

import android.util.SparseArray;

import org.webrtc.EglBase;

/**
 * Media state of the video calls. getInstance() is the process-wide registry, by stream or peer
 * id, of the renderer slots, video tracks and peer states, with the EGL context that the calls
 * share; made with a kind, it is one screen-sharing session's drawing target: the bitmap, the
 * canvas that draws into it and the paint for the tiles (none, for plain copies).
 */
public final class MediaRegistry {

    private static MediaRegistry instance;

    public final int kind;
    public Object rendererSlots;
    public Object videoTracks;
    public Object peerStates;
    public Object eglBase;
    /** The bitmap, the canvas that draws into it, and the paint. */
    public Object first;
    public Object second;
    public Object third;

    public MediaRegistry(int kind) {
        this.kind = kind;
    }

    /**
     * The registry is made on first use, with its EGL context; a context that a call session's
     * shutdown released is made again for the next session.
     */
    public static synchronized MediaRegistry getInstance() {
        // The maps are made once; later calls keep the same instance and its entries.
        if (instance == null) {
            MediaRegistry registry = new MediaRegistry(0);
            registry.rendererSlots = new SparseArray();
            registry.videoTracks = new SparseArray();
            registry.peerStates = new SparseArray();
            instance = registry;
        }
        // Checked on every call, not only the first, so a null eglBase gets a fresh context while
        // the maps stay.
        if (instance.eglBase == null) {
            instance.eglBase = EglBase.create();
        }
        return instance;
    }
}
