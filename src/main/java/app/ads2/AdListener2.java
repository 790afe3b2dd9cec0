package app.ads2;

/**
 * Adds nothing to g2.a_2, so every callback keeps the inherited behaviour.
 */
public final class AdListener2 extends g2.a_2 {
}
