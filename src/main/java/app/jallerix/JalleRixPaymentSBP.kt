/*
 * Defines a tracked event holding a selected bank app's name and package, plus the list of
 * installed apps.
 */
package app.jallerix

import tracking.TrackedEvent

data class JalleRixPaymentSBP (
    val selectedAppBankName: String,
    val selectedAppPackageName: String,
    val installedApps: List<*>
) : TrackedEvent()
