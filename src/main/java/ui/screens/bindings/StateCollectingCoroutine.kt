/*
 * Suspends while collecting the owner's view-state flow, rendering each state with a kind 0
 * collector.
 */
package ui.screens.bindings

class StateCollectingCoroutine(val owner: IceServer) {

    suspend fun collectState() {
        owner.viewModel.viewState.collect(StateCollector(0, owner))
    }

}
