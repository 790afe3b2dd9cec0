/*
 * Implementers supply the manager as a read-only property; callers never set it.
 */
package app.network

import android.net.ConnectivityManager

/**
 * Gives the system's connectivity manager, whose networks and their capabilities the checks read.
 */
interface ConnectivityProvider {
    val connectivityManager: ConnectivityManager
}
