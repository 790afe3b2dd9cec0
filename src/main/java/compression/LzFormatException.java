package compression;

import java.io.IOException;

/**
 * Compressed data that breaks the LZ format, such as a match that reaches before the decoded data.
 */
public final class LzFormatException extends IOException {
}
