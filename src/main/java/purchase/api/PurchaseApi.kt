/*
 * Builds the purchase-status request path for one purchase id and hands it to the network client.
 * The client decodes the reply through a PurchaseStateCall of kind 1, which is the purchase-info
 * branch. The listeners adapter is notified with the purchase id and wait time before the request
 * is made.
 */
package purchase.api

import callbacks.PendingPermissionRequest
import app.codec.LoggerFactory
import app.codec.ProfileCallbackAdapter
import messages.MessageSupplier
import network.PayLibNetworkClient
import paths.ApplicationsUrlPathProvider
import query.QueryStringBuilder
import serialization.JsonFormat
import states.PurchaseStates

/**
 * Requests the state of application purchases.
 */
class PurchaseApi(
    val applicationsUrlPathProvider: ApplicationsUrlPathProvider,
    val networkClient: PayLibNetworkClient,
    val json: JsonFormat,
    loggerFactory: LoggerFactory,
) {

    val listeners = ProfileCallbackAdapter()

    fun fetchPurchaseStatus(
        purchaseId: String,
        waitSeconds: Int?,
        callback: PendingPermissionRequest,
    ): Any? {
        // A null waitSeconds still reaches the listeners here, but the !! below then throws, so
        // callers must supply it.
        com.bumptech.glide.c_2.b(listeners, MessageSupplier(purchaseId, 28, waitSeconds))

        // path with the purchase state and wait time as query parameters
        val queryParams = arrayListOf(
            Pair("purchase_state", PurchaseStates.toQueryValue(2)),
            Pair("wait", waitSeconds!!.toString())
        )
        val path = "gmarkt/v1/applications/purchases/$purchaseId"
        // queryParams always holds two pairs, so the query string is always appended to the
        // purchase path.
        val requestPath = if (queryParams.isNotEmpty()) path + "?" + QueryStringBuilder.build(queryParams) else path

        return PayLibNetworkClient.executeAsync(
            networkClient,
            requestPath,
            1,
            PurchaseStateCall(this, 1),
            callback
        )
    }
}
