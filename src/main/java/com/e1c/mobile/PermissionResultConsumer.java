/*
 * Stores the Boolean result in the first slot of the shared array, then notifies the
 * PermissionRequest2 listener, so anyone holding the same array sees the value when notified.
 */
package com.e1c.mobile;

import java.util.function.Consumer;

public final class PermissionResultConsumer implements Consumer
{
	@Override
	public final void accept(Object t)
	{
		Boolean r = (Boolean)t;
		result[0] = r;
		listener.onPermissionResult();
	}
	
	public final boolean[] result;
	public final PermissionRequest2 listener;
	
	public PermissionResultConsumer(boolean[] result, PermissionRequest2 listener)
	{
		this.result = result;
		this.listener = listener;
	}
}
