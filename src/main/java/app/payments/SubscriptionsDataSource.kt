/*
 * Holds the path config, network client and JSON instance it is given, plus a logger adapter
 * created fresh for each instance.
 */
package app.payments

import app.codec.LoggerFactory
import app.codec.ProfileCallbackAdapter
import app.payment2.WelriTecRepository
import app.subscriptions.ConfigHolder

class SubscriptionsDataSource(
    val subscriptionsUrlPathProvider: ConfigHolder,
    val networkClient: WelriTecRepository,
    val json: o9.a_2,
    loggerFactory: LoggerFactory
) {

    val logger: ProfileCallbackAdapter = ProfileCallbackAdapter()

}
