package com.e1c.mobile;

/**
 * Forwards the stored values to the native side of an UIEdit.
 */
public final class UIEditUpdateTask implements Runnable {
	public final UIEdit edit;
	public final int start;
	public final int end;
	public final int count;

	public UIEditUpdateTask(UIEdit edit, int start, int end, int count) {
		this.edit = edit;
		this.start = start;
		this.end = end;
		this.count = count;
	}

	@Override
	public void run() {
		// A zero handle means the native side is gone, so the event is dropped.
		if (this.edit.nativeView != 0) {
			UIEdit.dispatchKeyPressed(this.edit.nativeView, start, end, count);
		}
	}
}
