/*
 * Product flow state once the invoice and purchase ids are known.
 */
package app.payment.flow

data class InvoiceCreatedState(
    val invoiceId: String,
    val purchaseId: String,
    override val flowArgs: ProductFlowArgs,
) : FlowState()
