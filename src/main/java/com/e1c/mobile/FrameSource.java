/*
 * Exposes a frame consumer together with its frame rate and timestamp.
 */
package com.e1c.mobile;

import java.util.function.Consumer;

public interface FrameSource {
	Consumer getCallback();
	int getFrameRate();
	long getTimestamp();

}
