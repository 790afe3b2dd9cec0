/*
 * Receives an asynchronous android.webkit result, casts it to Boolean and reads
 * HTTPConnectionImpl.lock.
 */
package com.e1c.mobile;

import android.webkit.ValueCallback;

public final class BooleanValueCallback implements ValueCallback {
	@Override public void onReceiveValue(Object isCookieClear) {
		Boolean isClear = (Boolean) isCookieClear;
		Object lock = HTTPConnectionImpl.lock;
	}

}
