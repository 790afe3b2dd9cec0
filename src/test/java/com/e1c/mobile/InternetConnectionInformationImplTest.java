/*
 * Checks what InternetConnectionInformationImpl reports for the network that Robolectric's
 * ConnectivityManager shadow holds as active: a connection type, an expected speed and a roaming
 * value. Each test installs a NetworkInfo, or none, and reads the three getters. One instance
 * keeps answering correctly after the active network is swapped or edited, so the getters query
 * the system on each call rather than at construction.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the engine learns of the device's connection: its type, an expected speed and roaming.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetConnectionInformationImplTest
{
	/**
	 * Builds a network that is connected and available, so the cases differ only in type and
	 * subtype.
	 */
	private static NetworkInfo network(int type, int subtype)
	{
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void mobileConnectionReportsItsTypeSpeedAndRoaming()
	{
		App app = AppHarness.launch();
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkInfo lte = network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(connectivity).setActiveNetworkInfo(lte);

		InternetConnectionInformationImpl info = new InternetConnectionInformationImpl();
		assertEquals(ConnectivityManager.TYPE_MOBILE, info.getInternetConnectionType());
		assertEquals(15000, info.getExpectedConnectionSpeed());
		assertEquals(1, info.getRoamingUsage());
		// The NetworkInfo already installed is edited in place and the next call sees it: roaming
		// turns the 1 seen on mobile into 0.
		lte.setRoaming(true);
		assertEquals(0, info.getRoamingUsage());
	}

	@Test
	public void wifiAndNoConnectionAreToldApart()
	{
		App app = AppHarness.launch();
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		InternetConnectionInformationImpl info = new InternetConnectionInformationImpl();

		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
		assertEquals(ConnectivityManager.TYPE_WIFI, info.getInternetConnectionType());
		assertEquals(2000, info.getExpectedConnectionSpeed());
		assertEquals(2, info.getRoamingUsage());

		// With no active network the type falls to -1 and the speed to 0, while roaming reads 2,
		// as it does on Wi-Fi.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(-1, info.getInternetConnectionType());
		assertEquals(0, info.getExpectedConnectionSpeed());
		assertEquals(2, info.getRoamingUsage());
	}
}
