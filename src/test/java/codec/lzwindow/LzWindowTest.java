package codec.lzwindow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import compression.LzFormatException;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** Back-references copied within the decoder's circular window. */
public class LzWindowTest
{
	private static LzWindow windowWith(String decoded, int size)
	{
		LzWindow window = new LzWindow(size);
		byte[] bytes = decoded.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(bytes, 0, window.window, 0, bytes.length);
		window.writePos = bytes.length;
		window.decodedLen = bytes.length;
		window.decodedMax = size;
		return window;
	}

	@Test
	public void aMatchOverlappingWhatItWritesRepeatsIt() throws LzFormatException
	{
		LzWindow window = windowWith("ab", 8);
		window.copyMatch(1, 5);
		assertEquals("abababa", new String(window.window, 0, window.writePos, StandardCharsets.US_ASCII));
		assertEquals(7, window.decodedLen);
		assertEquals(0, window.copyLength);

		// Only what fits below decodedMax is copied; the rest stays pending.
		window.copyMatch(0, 4);
		assertEquals(8, window.writePos);
		assertEquals('a', window.window[7]);
		assertEquals(3, window.copyLength);
	}

	@Test
	public void aMatchBeforeTheWindowsStartIsTakenFromItsEnd() throws LzFormatException
	{
		LzWindow window = windowWith("abcdefgh", 8);
		window.writePos = 0;
		window.copyMatch(1, 2);
		assertArrayEquals("ghcdefgh".getBytes(StandardCharsets.US_ASCII), window.window);

		assertThrows(LzFormatException.class, () -> window.copyMatch(8, 1));
		assertThrows(LzFormatException.class, () -> windowWith("", 8).copyMatch(0, 1));
	}
}
