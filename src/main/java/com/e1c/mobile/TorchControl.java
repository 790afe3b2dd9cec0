/*
 * Switches a torch on or off and reports whether one is available.
 */
package com.e1c.mobile;

public interface TorchControl
{
	public void setTorch(boolean enable);
	public boolean isTorchAvailable();
}
