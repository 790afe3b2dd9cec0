/*
 * Opening product flow state, holding only the purchase arguments.
 */
package app.payment.flow

data class StartedState(
    override val flowArgs: ProductFlowArgs,
) : FlowState()
