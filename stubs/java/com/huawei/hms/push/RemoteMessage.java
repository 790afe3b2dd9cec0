// Stand-in for Huawei Push Kit (com.huawei.hms.push), which no registry serves: a message that reached
// the device, with only the members that the program calls.
package com.huawei.hms.push;

public class RemoteMessage
{
	private final String data;

	public RemoteMessage(String data)
	{
		this.data = data;
	}

	/** The message's data payload, a JSON object as text. */
	public String getData()
	{
		return data;
	}
}
