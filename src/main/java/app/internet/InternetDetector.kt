/*
 * Suspend function: call it from a coroutine; it may wait on network I/O.
 */
package app.internet

/**
 * Tells whether the internet can be reached from here, by trying it.
 */
interface InternetDetector {
    suspend fun checkConnectivity(): Boolean
}
