/*
 * Applies the stored message to the argument, with kind choosing how: kinds 0–2 return modified
 * copies of view states, and the remaining kinds change an HttpRequest in place and return that
 * same object.
 */
package app.deeplink

import ui.payment.flow.Loading
import ui.payment.flow.WebPaymentState
import ui.payment.flow.WebPaymentViewState
import app.payment2.HttpRequest

class StateReducerLambda(
    private val message: String,
    private val kind: Int
) : Function1<Any, Any> {
    /**
     * The cast throws ClassCastException when the argument type does not match the kind.
     */
    override operator fun invoke(arg: Any): Any =
        when (kind) {
            0 -> (arg as DeeplinkResultViewState)
                .copy(
                    userMessage = message,
                )
            1 -> (arg as WebPaymentViewState)
                .copy(
                    webPaymentState = WebPaymentState.Idle,
                    actionLink = message
                )
            2 -> (arg as WebPaymentViewState)
                .copy(
                    webPaymentState = Loading(message),
                )
            // Kind 3 sets method 2; kind 4 and up, and negative kinds, set method 3.
            3 -> (arg as HttpRequest)
                .apply {
                    this.method = 2
                    this.body = message
                }
            else -> (arg as HttpRequest)
                .apply {
                    this.method = 3
                    this.body = message
                }
        }
}
