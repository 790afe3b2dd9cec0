/*
 * Static helpers for platform checks and for starting a Bluetooth device search. checkAppOp and
 * getSystemProperty reach platform methods through reflection and fall back to a fixed result when
 * that fails; isMiui builds on getSystemProperty. startBluetoothDiscovery records the search id
 * and hands a request to the UI thread if the adapter is off. It then registers
 * BluetoothConnection.NO_LOCK for found and finished broadcasts and starts discovery.
 * BluetoothConnection.connecting marks a running search.
 */
package com.e1c.mobile;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Method;

import compat.ReceiverCompat;

public abstract class SystemUtils {
	/**
	 * Overwritten by each startBluetoothDiscovery call, including calls with 0.
	 */
	public static long searchId;
	public static StreamConnection sharedState;
	
	public static boolean checkAppOp(ContextWrapper cw, int appOpCode) {
		try {
			AppOpsManager aom = (AppOpsManager) cw.getSystemService(Context.APP_OPS_SERVICE);
			Method op_m = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
			// Any mode other than MODE_ALLOWED, such as ignored or errored, counts as not allowed.
			int mode = ((Integer)op_m.invoke(aom, appOpCode, Process.myUid(), cw.getPackageName())).intValue();
			return mode == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			// Не сможем достать метод чтобы проверить режим, оставим разрешенным
			return true;
		}
	}

	public static boolean isMiui() {

		final String MIUI_VERSION_PROPERTY_NAME = "ro.miui.ui.version.name";
		String display = getSystemProperty(MIUI_VERSION_PROPERTY_NAME);

		int vers = -1;
		if (display != null) {
			try {
				// A leading "V" is stripped before parsing, so "V12" gives 12 and true; a
				// non-numeric value or a missing property gives false.
				vers = Integer.parseInt(display.replace("V", ""));
			} catch (NumberFormatException ex) {
				vers = -1;
			}
		}
		return vers != -1;
	}

	private static String getSystemProperty(String name) {
		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// Any reflection failure falls through to null.
			String value = (String) (get.invoke(c, name));
			return value;
		} catch (Exception ignored) {}
		return null;
	}

	public static void startBluetoothDiscovery(long sid) throws ErrorCodeException {
		SystemUtils.searchId = sid;
		// An id of 0 only stores the id and starts nothing.
		if (sid != 0) {

			BluetoothAdapter mBluetoothAdapter = BluetoothConnection.defaultAdapter;
			if (mBluetoothAdapter == null) {
				throw new ErrorCodeException("BluetoothAdapter is null", 1);
			} else if (BluetoothConnection.connecting) {
				throw new ErrorCodeException("Search already running", 2);
			} else {
				try {
					if (!mBluetoothAdapter.isEnabled()) {
						PermissionRequest2 mgr = App.requestQueue;
						// ready is set under the queue's lock before the action is posted to the
						// UI thread and the queue is signalled.
						synchronized (mgr) {
							mgr.ready = true;
						}
						App.sActivity.runOnUiThread(new AppActionRunnable(2));
						mgr.signal();
					}
					// If the adapter is still off after the request, error code 1 is thrown before
					// any state changes.
					if (!mBluetoothAdapter.isEnabled()) {
					    throw new ErrorCodeException("BluetoothAdapter is null", 1);
					}

					BluetoothConnection.connecting = true;

					// If we're already discovering, stop it
					if (mBluetoothAdapter.isDiscovering()) {
						mBluetoothAdapter.cancelDiscovery();
					}

					IntentFilter filter = new IntentFilter();
					filter.addAction(BluetoothDevice.ACTION_FOUND);
					filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
					// From API 33 the receiver is registered through ReceiverCompat; older
					// versions use the plain registerReceiver call.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
						ReceiverCompat.register(App.sActivity, BluetoothConnection.NO_LOCK, filter);
					}else
						App.sActivity.registerReceiver(BluetoothConnection.NO_LOCK, filter);

					mBluetoothAdapter.startDiscovery();
				} catch (SecurityException e) {
					e.printStackTrace();
					// connecting is set only just before registration, so its value shows whether
					// the receiver must be unregistered; an IllegalArgumentException means it was
					// never registered and is ignored.
					if (BluetoothConnection.connecting) {
						BluetoothConnection.connecting = false;
						try {
							App.sActivity.unregisterReceiver(BluetoothConnection.NO_LOCK);
						} catch (IllegalArgumentException ignored) {}
					}
					throw new ErrorCodeException("Need BLUETOOTH permission", 1);
				}
			}
		}
	}

}
