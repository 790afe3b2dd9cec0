// Stand-in for play-services-ads (not served): the ad service's side of a mediation adapter's
// listener, told that the adapter's ad was closed (a0) or opened (j0).
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface P9_2
{
	void a0() throws RemoteException;

	void j0() throws RemoteException;
}
