/*
 * Passes the fragment and a block that runs the deeplink state collector to Q_2.h.
 */
package app.deeplink

import androidx.lifecycle.Q_2

class DeeplinkLifecycleLauncher(private val fragment: DeeplinkResultFragment) {

    suspend fun launch() {
        Q_2.h(fragment) { DeeplinkStateCollector(fragment).collect() }
    }

}
