/*
 * Answers whether any network reported by the connectivity service has cellular or Wi-Fi transport
 * together with internet capability.
 */
package app.payment2

import android.net.NetworkCapabilities
import app.internet.InternetDetector
import app.network.ConnectivityProvider

class ConnectionChecker(
    val networkDetector: ConnectivityProvider,
    val internetDetector: InternetDetector
) {
    fun hasInternetConnection(): Boolean {
        val cm = networkDetector.connectivityManager
        // Stops at the first matching network; a network with null capabilities counts as false,
        // and an empty network list gives false.
        return cm.allNetworks.any { network ->
            cm.getNetworkCapabilities(network)?.let { caps ->
                val hasTransport = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                val hasInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                hasTransport && hasInternet
            } ?: false
        }
    }
}
