/*
 * Callbacks for rotation and for the start, resume, pause, stop and destroy stages of a lifecycle.
 */
package com.e1c.mobile;

public interface LifecycleListener
{
	public void onRotate();
	public void onStart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
}
