/*
 * Loads the purchase for an operation id, then either records its invoice and purchase ids and
 * reloads that invoice, or records and handles the failure.
 */
package app.payments2

internal suspend fun InvoiceViewModel.authResultJob(operationId: String) {
    subscriptionsInteractor.loadPurchase(operationId).onSuccess {
        welritecStateManager.updateWithProductPurchase(
            invoiceId = it.invoiceId,
            purchaseId = it.purchaseId,
        )
        loadInvoice(invoiceId = it.invoiceId)
    }.onFailure {
        welritecStateManager.updateWithError(it)
        handleError(it)
    }
}
