package codec.lzwindow;

import compression.LzFormatException;

public final class LzWindow {
    public final byte[] window;   // la ventana circular
    public final int     windowSize;

    public int readTotal  = 0;
    public int writePos   = 0;    // posición de escritura dentro de la ventana
    public int decodedLen = 0;    // bytes decodificados
    public int decodedMax = 0;    // límite de la posición de escritura
    public int copyLength = 0;    // longitud del match pendiente
    public int copyOffset = 0;    // offset del match copiado más recientemente
    public LzWindow(int windowSize) {
        this.windowSize = windowSize;
        this.window     = new byte[windowSize];
    }

    /**
     * Copies a back-reference; offset counts back from the last byte written, so 0 repeats it.
     * Bytes beyond decodedMax stay pending in copyLength.
     */
    public final void copyMatch(int offset, int length) throws LzFormatException {
        if (offset < 0 || offset >= decodedLen) {
            throw new LzFormatException();
        }

        int remaining = Math.min(decodedMax - writePos, length);
        copyLength = length - remaining;
        copyOffset = offset;

        // For example, writePos 10 and offset 2 give src 7.
        int src = writePos - offset - 1; // -1 = el último byte escrito
        // The source lies before the window start, so the tail of the circular buffer is copied
        // first.
        if (src < 0) {
            src += windowSize;
            int segLen = Math.min(windowSize - src, remaining);
            System.arraycopy(window, src, window, writePos, segLen);
            writePos += segLen;
            remaining -= segLen;
            if (remaining == 0) return;
            src = 0;
        }

        do {
            // Capping at writePos - src copies only bytes already written, so an overlapping match
            // repeats them correctly; offset 0 copies 1, then 2, then 4 bytes.
            int segLen = Math.min(remaining, writePos - src);
            System.arraycopy(window, src, window, writePos, segLen);
            writePos += segLen;
            remaining -= segLen;
        } while (remaining > 0);

        if (decodedLen < writePos) {
            decodedLen = writePos;
        }
    }

}
