/*
 * Purchase arguments carried by product flow states; only productId is non-null, and
 * developerPayload defaults to null.
 */
package app.payment.flow

import app.payment.VerificationTask

data class ProductFlowArgs(
    val productId: String,
    val orderId: String?,
    val quantity: Int?,
    val developerPayload: String? = null,
) : VerificationTask()
