/*
 * FrameSource entry for a pending trip to a settings screen. getTimestamp returns the native id,
 * getFrameRate returns the request code for kind (0 gives 9501, 1 gives 9500, others 12361) and
 * getCallback always returns null.
 */
package com.e1c.mobile;

import java.util.function.Consumer;

public final class SettingsRequest implements FrameSource
{
	public final long id;
	public final int kind;
	
	@Override
	public final long getTimestamp()
	{
		switch(kind)
		{
			case 0:
				return id;
			case 1:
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
				return 9501;
			case 1:
				return 9500;
			default:
				return 12361;
		}
	}
	
	@Override
	public final Consumer getCallback()
	{
		switch(kind)
		{
			case 0:
				return null;
			case 1:
				return null;
			default:
				return null;
		}
	}
	
	public SettingsRequest(long id, int kind)
	{
		this.kind = kind;
		this.id = id;
	}
	
}
