package app.ads2;

/**
 * Adds nothing to AdListener, so every callback keeps the inherited behaviour.
 */
public final class AdListener2 extends com.google.android.gms.ads.AdListener {
}
