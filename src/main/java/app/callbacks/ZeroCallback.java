package app.callbacks;

/**
 * An event that a web settings screen hands on to its handler.
 */
public final class ZeroCallback {
}
