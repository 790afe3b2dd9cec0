/*
 * Holds the use case for getting products and has no other state.
 */
package app.products

import app.usecase.MessageUseCase

class ProductsHolder(val getProductsUseCase: MessageUseCase)
