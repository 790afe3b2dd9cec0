/*
 * Fetches products by id over the network and returns them as a Result instead of throwing.
 */
package app.products2

import app.codec.LoggerFactory
import app.codec.ProfileCallbackAdapter
import app.error.ServiceException
import app.products.network.ProductsNetworkClient
import app.util.checkResult
import com.bumptech.glide.c_2

class ProductsLoader(
    private val productsClient: ProductsNetworkClient,
    loggerFactory: LoggerFactory
) {
    private val pendingRequests = ProfileCallbackAdapter()

    suspend fun loadProducts(productIds: List<String>): Result<List<Product>> {
        c_2.b(pendingRequests) { "loadProducts() for productIds: $productIds" }
        // A nonzero response code or a missing payload becomes a ServiceException carrying the
        // trace id, code and error texts. runCatching catches it, along with any exception from
        // the network call.
        val result = runCatching {
            val response = productsClient.getProducts(productIds)
            val payload = response.payload
            if (response.code != 0 || payload == null) {
                throw ServiceException(
                    response.traceId, response.code, response.errorMessage, response.errorDescription
                )
            }

            payload
        }
        checkResult(result)
        return result
    }
}
