/*
 * Suspends while the view model's viewState() stream is collected into a CardsStateCollector built
 * with 1.
 */
package app.deeplink

import app.cards.CardsStateCollector

class DeeplinkStateCollector(private val fragment: DeeplinkResultFragment) {

    suspend fun collect() {
        fragment.viewModel.viewState().collect(CardsStateCollector(1, fragment))
    }
}
