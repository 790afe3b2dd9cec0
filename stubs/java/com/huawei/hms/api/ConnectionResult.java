// Stand-in for the Huawei HMS Core availability check (com.huawei.hms.api), which no registry serves.
package com.huawei.hms.api;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}
