/*
 * Stateless: b is a static helper, with no object to make.
 */
package app.compat;

/**
 * Texts of a notification, cut to the length that a notification keeps.
 */
public final class VerificationTask {
    /** The longest text that a notification keeps. */
    public static final int MAX_LENGTH = 5 * 1024;

    /** The text, cut to MAX_LENGTH characters; null stays null. */
    public static CharSequence b(CharSequence text) {
        if (text != null && text.length() > MAX_LENGTH) {
            // Keeps the first MAX_LENGTH characters: a 6000-character text comes back as its first
            // 5120.
            return text.subSequence(0, MAX_LENGTH);
        }
        return text;
    }
}
