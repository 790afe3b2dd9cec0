/*
 * Failed product flow state, in which the ids and the error code may be null.
 */
package app.payment.flow

data class FailedState(
    val invoiceId: String?,
    val purchaseId: String?,
    val errorCode: Int?,
    override val flowArgs: ProductFlowArgs,
) : FlowState()
