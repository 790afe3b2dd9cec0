// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
// Billing is available where the RuStore app (or its test build) is installed.
package availability

import android.content.Context
import results.BillingFailure
import results.BillingSuccess
import utils.PackageChecks

class BillingInitializer private constructor() {
    @Volatile
    var context: Context? = null

    fun connect(): Any {
        val context = context ?: return BillingFailure(IllegalStateException("The billing client is not created"))
        return if (PackageChecks.isInstalled(context, "ru.vk.store") || PackageChecks.isInstalled(context, "ru.vk.store.qa")) {
            BillingSuccess()
        } else {
            BillingFailure(IllegalStateException("RuStore is not installed"))
        }
    }

    companion object {
        private val initializer = BillingInitializer()

        @JvmStatic
        fun instance(): BillingInitializer = initializer
    }
}
