/*
 * Passes the owner and a block that collects its view states to a lifecycle helper.
 */
package ui.screens.bindings

import androidx.lifecycle.Q_2

class ViewStateObserver(val owner: IceServer) {

    suspend fun observe() {
        Q_2.h(owner) {
            StateCollectingCoroutine(owner).collectState()
        }
    }
}
