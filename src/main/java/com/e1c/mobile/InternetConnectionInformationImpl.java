/*
 * Answers three questions about the device's active network through one ConnectivityManager, taken
 * from App.sActivity when the object is built: an estimated speed figure, the raw network type,
 * and whether mobile data is roaming. Each query reads the current active network again and caches
 * nothing, so results follow connectivity changes. Each one returns a fixed value when nothing is
 * connected.
 */
package com.e1c.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.Keep;

class InternetConnectionInformationImpl {

    public final ConnectivityManager connectivityManager;

    @Keep
    public InternetConnectionInformationImpl() {
        connectivityManager = (ConnectivityManager) App.sActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Keep
    public int getExpectedConnectionSpeed() {
        // Stays 0 when no network is connected or the type is neither Wi-Fi nor mobile.
        int i = 0;

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so both checks are
        // needed before the type is read.
        if (info != null && info.isConnected()) {

            final int type = info.getType();
            final int subType = info.getSubtype();

            if (type == ConnectivityManager.TYPE_WIFI) {
                // Wi-Fi gets one fixed figure, whatever the actual link is.
                i = 2000;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {

                // Mobile figures come from this table, keyed by radio subtype; for example, an LTE
                // link yields 15000 and an EDGE link yields 75.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        i = 75;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        i = 40;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        i = 75;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        i = 700;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        i = 1000;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        i = 100;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        i = 8000;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        i = 12000;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        i = 1200;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        i = 3700;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        i = 1500;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        i = 5000;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        i = 25;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        i = 15000;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        i = 15000;
                        break;
                    default:
                        // Any subtype not listed here falls back to 1000.
                        i = 1000;
                }
            }
        }
        return i;
    }

    @Keep
    public int getInternetConnectionType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return info.getType();
        } else {
            return -1;
        }
    }

    @Keep
    public int getRoamingUsage() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (info.isRoaming()) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }
}
