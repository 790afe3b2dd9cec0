/*
 * Clears one pending flag on the activity's flagState, firstPending for type 0 and secondPending
 * for any other type, then calls refresh on it.
 */
package com.e1c.mobile;

public final class FlagClearRunnable implements Runnable {
	public final int type;
	public final ActionModeOwner activity;

	public FlagClearRunnable(ActionModeOwner activity, int type) {
		this.type = type;
		this.activity = activity;
	}

	@Override
	public void run() {
		switch (type) {
			case 0: {
				activity.flagState.firstPending = false;
				activity.flagState.refresh();
				break;
			}
			default: {
				activity.flagState.secondPending = false;
				activity.flagState.refresh();
				break;
			}
		}
	}
}
