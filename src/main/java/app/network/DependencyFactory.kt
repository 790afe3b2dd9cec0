/*
 * Creates one object per call by reading both providers and casting their values to the
 * constructor arguments of the type chosen by caseId. Cases 2 to 11 each take a Container and a
 * Scope. Cases 0 and 1 and the fallback take named dependencies. Every other caseId, including
 * negative ones, builds a PaymentRequestBodyEncoder. A provider returning the wrong type fails
 * with ClassCastException when get runs, not when the factory is built.
 */
package app.network

import app.intent.IntentLauncherHost
import app.pinning.TrustedHostList
import app.providers.ToolsProvider
import app.tools.ToolsModule
import com.obvator.welritec.paylibnative.ui.screens.paymenterror.PaymentErrorViewModel

// Builds one of several dependencies, chosen by caseId, from the two providers.
class DependencyFactory(val firstProvider: Provider2, val secondProvider: Provider2, val caseId: Int) :
    Supplier<Any> {

    /**
     * Both providers are read again on every call and a new instance is built; this method caches
     * nothing.
     */
    override fun get(): Any = when (caseId) {
        0 -> PinnedSslConfig(
            pinEntryProvider = firstProvider.get() as TrustedHostList,
            sslProvider = secondProvider.get() as SslProvider,
        )
        1 -> ToolsProvider(
            welritecLoggingTools = firstProvider.get() as LoggingTools,
            welritecPlatformTools = secondProvider.get() as PlatformTools,
        )
        2 -> ScreenBindings(firstProvider.get() as Container, secondProvider.get() as Scope)
        3 -> AuthViewModel(firstProvider.get() as Container, secondProvider.get() as Scope)
        4 -> PaymentStatusHolder(firstProvider.get() as Container, secondProvider.get() as Scope)
        5 -> InvoiceScreen(firstProvider.get() as Container, secondProvider.get() as Scope)
        6 -> ManualUpdateScreen(firstProvider.get() as Container, secondProvider.get() as Scope)
        7 -> TextInputViewModel(firstProvider.get() as Container, secondProvider.get() as Scope)
        8 -> Presenter(firstProvider.get() as Container, secondProvider.get() as Scope)
        9 -> PaymentFragment(firstProvider.get() as Container, secondProvider.get() as Scope)
        10 -> PaymentErrorViewModel(firstProvider.get() as Container, secondProvider.get() as Scope)
        11 -> ProductScreen(firstProvider.get() as Container, secondProvider.get() as Scope)
        else -> PaymentRequestBodyEncoder(
            internalFeatures = firstProvider.get() as InternalFeatures,
            configProvider = secondProvider.get() as ConfigProvider,
        )
    }

    /**
     * The secondary constructor ignores host and toolsModule and fixes caseId to 1, so get always
     * yields a ToolsProvider.
     */
    constructor(host: IntentLauncherHost, toolsModule: ToolsModule, firstProvider: Provider2, secondProvider: Provider2) :
        this(firstProvider, secondProvider, 1)
}
