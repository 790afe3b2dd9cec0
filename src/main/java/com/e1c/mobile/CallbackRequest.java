/*
 * Carries a permission request's id, request code and result consumer behind the FrameSource
 * getters. getTimestamp returns id, getFrameRate returns the request code and getCallback returns
 * the consumer; every switch branch returns the same field, so kind never changes the result.
 */
package com.e1c.mobile;

import java.util.function.Consumer;

public final class CallbackRequest implements FrameSource
{
	public final long id;
	public final int requestCode;
	public final int kind;
	public final PermissionResultConsumer callback;
	
	@Override
	public final long getTimestamp()
	{
		switch(kind)
		{
			case 0:
				return id;
			default:
				return id;
		}
	}
	
	@Override
	public final int getFrameRate()
	{
		switch(kind)
		{
			case 0:
				return requestCode;
			default:
				return requestCode;
		}
	}
	
	@Override
	public final Consumer getCallback()
	{
		switch(kind)
		{
			case 0:
				return callback;
			default:
				return callback;
		}
	}
	
	/**
	 * The request code comes before the id here, which is the reverse of the field order.
	 */
	public CallbackRequest(int requestCode, long id, PermissionResultConsumer callback, int kind)
	{
		this.kind = kind;
		this.requestCode = requestCode;
		this.id = id;
		this.callback = callback;
	}
	
}
