/*
 * Wraps each block in a TaskDispatcher and hands it, with the shared ProfileCallbackAdapter, to an
 * external call; logRequestError posts an IndexedTask built from the request, the number 29 and
 * the error.
 */
package app.net

import app.codec.LoggerFactory
import app.codec.ProfileCallbackAdapter
import app.payment2.HttpRequest
import app.payments2.TaskDispatcher
import app.tasks.IndexedTask

class RequestLogger(loggerFactory: LoggerFactory) {

    val dispatcher: ProfileCallbackAdapter = ProfileCallbackAdapter()

    fun post(block: () -> Any?) {
        com.bumptech.glide.c_2.b(dispatcher, TaskDispatcher(block))
    }

    fun logRequestError(request: HttpRequest, error: Exception) {
        post(IndexedTask(request, 29, error))
    }
}
