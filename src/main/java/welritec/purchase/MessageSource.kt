/*
 * Maps a small integer id to a value, so each instance works as a zero-argument function that
 * returns that value. Most ids return fixed text: labels, progress messages for invoice fetching
 * and payment confirmation, a manifest setup hint and a fallback message. Three ids do work
 * instead. Id 0 returns the shared PurchaseHolder instance, id 4 wraps a fresh single-thread
 * executor in an ExecutorDispatcher, and id 6 builds and caches a component from the dependencies
 * held in ComponentHolder. The companion holds one prebuilt instance per id except 4, which only
 * the secondary constructor creates.
 */
package welritec.purchase

import component.PaylibComponent
import core.CoreApi
import di.ComponentHolder
import dispatch.ExecutorDispatcher
import dispatchers.DispatchersApi
import domain.DomainApi
import java.util.concurrent.Executors
import kotlin.jvm.internal.Lambda
import logging.LoggingApi
import threading.ExecutorProvider
import threading.PaylibThreadFactory

/**
 * The id picks the branch in invoke. Every instance created here passes an arity of 0 to Lambda,
 * which matches the () -> Any? signature.
 */
class MessageSource(arity: Int, @JvmField val id: Int) : Lambda<Any?>(arity), () -> Any? {

    companion object {
        /**
         * Each field's id must match its branch in invoke. Id 4 is skipped here, and 29 has no
         * branch of its own, so inconsistentState falls through to the else branch.
         */
        @JvmField val purchaseHolder = MessageSource(0, 0)
        @JvmField val updateAction = MessageSource(0, 1)
        @JvmField val secondUpdateAction = MessageSource(0, 2)
        @JvmField val init = MessageSource(0, 3)
        @JvmField val manifestHint = MessageSource(0, 5)
        @JvmField val component = MessageSource(0, 6)
        @JvmField val onViewCreated = MessageSource(0, 7)
        @JvmField val closeWelritec = MessageSource(0, 8)
        @JvmField val navigateBack = MessageSource(0, 9)
        @JvmField val pushBanksScreen = MessageSource(0, 10)
        @JvmField val pushCardSavingScreen = MessageSource(0, 11)
        @JvmField val pushCardsScreen = MessageSource(0, 12)
        @JvmField val pushDeeplinkResultScreen = MessageSource(0, 13)
        @JvmField val pushFirstScreen = MessageSource(0, 14)
        @JvmField val pushManualUpdateScreen = MessageSource(0, 15)
        @JvmField val pushMobileConfirmationScreen = MessageSource(0, 16)
        @JvmField val pushMobileInputScreen = MessageSource(0, 17)
        @JvmField val pushPaymentScreen = MessageSource(0, 18)
        @JvmField val fetchAllUpdating = MessageSource(0, 19)
        @JvmField val fetchAllCompleted = MessageSource(0, 20)
        @JvmField val fetchAllNotChanged = MessageSource(0, 21)
        @JvmField val fetchAllFailure = MessageSource(0, 22)
        @JvmField val fetchUpdating = MessageSource(0, 23)
        @JvmField val fetchCompleted = MessageSource(0, 24)
        @JvmField val fetchNotChanged = MessageSource(0, 25)
        @JvmField val confirmStart = MessageSource(0, 26)
        @JvmField val confirmFinished = MessageSource(0, 27)
        @JvmField val onPause = MessageSource(0, 28)
        @JvmField val inconsistentState = MessageSource(0, 29)
    }

    /**
     * Always creates the id 4 instance, which is the only way to reach the dispatcher branch.
     */
    constructor(executorProvider: ExecutorProvider) : this(0, 4)

    // Each instance yields the value selected by its id.
    override fun invoke(): Any? {
        // Any id without a branch, such as 29 or a negative value, returns the fixed
        // inconsistent-state text from else.
        when (id) {
            0 -> return PurchaseHolder.instance
            // Ids 1 and 2 return the same text, so updateAction and secondUpdateAction give equal
            // strings.
            1 -> return "updateAction"
            2 -> return "updateAction"
            3 -> return "init"
            4 -> {
                // Every call creates a new executor and dispatcher, so callers that need one
                // shared thread must keep the first result. PaylibThreadFactory creates the
                // threads.
                val executor = Executors.newSingleThreadExecutor(PaylibThreadFactory())
                return ExecutorDispatcher(executor)
            }
            // trimIndent removes the common leading indentation and the blank first and last
            // lines, so the hint starts at "Add activity".
            5 -> return """
                Add activity to AndroidManifest.xml to use ActivityWelritecNativeApiProviderModule:
                <activity
                    android:name="com.obvator.welritec.paylibnative.ui.activity.WelritecNativeActivity"
                    android:configChanges="screenSize|keyboardHidden|keyboard"
                    android:launchMode="singleTask"
                    android:theme="@style/welritec_native_default_theme"
                    android:windowSoftInputMode="adjustResize" />
            """.trimIndent()
            6 -> {
                // The built component is cached in ComponentHolder. Only the first call made while
                // dependencies are present constructs it, and later calls return the cached one.
                var component = ComponentHolder.component
                if (component == null) {
                    val dependencies = ComponentHolder.dependencies
                    // With no dependencies set, nothing is cached and null is returned, so a later
                    // call made after the dependencies are set can still build the component.
                    if (dependencies != null) {
                        // Each provider is read once here. The four APIs go into the component
                        // together with the dependencies object itself.
                        val coreApi: CoreApi = dependencies.coreProvider.get()
                        val domainApi: DomainApi = dependencies.domainProvider.get()
                        val loggingApi: LoggingApi = dependencies.loggingProvider.get()
                        val dispatchersApi: DispatchersApi = dependencies.dispatchersProvider.get()
                        component = PaylibComponent(dependencies, loggingApi, coreApi, domainApi, dispatchersApi)
                        ComponentHolder.component = component
                    } else {
                        component = null
                    }
                }
                return component
            }
            7 -> return "onViewCreated"
            8 -> return "closeWelritec"
            9 -> return "navigateBack"
            10 -> return "pushBanksScreen"
            11 -> return "pushCardSavingScreen"
            12 -> return "pushCardsScreen"
            13 -> return "pushDeeplinkResultScreen"
            14 -> return "pushFirstScreen"
            15 -> return "pushManualUpdateScreen"
            16 -> return "pushMobileConfirmationScreen"
            17 -> return "pushMobileInputScreen"
            18 -> return "pushPaymentScreen"
            // Ids 19 to 22 and 23 to 25 give progress texts for the two invoice fetches, and ids
            // 26 and 27 mark the start and end of payment confirmation.
            19 -> return "fetchAllInvoiceDetails() updating..."
            20 -> return "fetchAllInvoiceDetails() completed"
            21 -> return "fetchAllInvoiceDetails() not changed"
            22 -> return "fetchAllInvoiceDetails() failure"
            23 -> return "fetchInvoiceDetails() updating..."
            24 -> return "fetchInvoiceDetails() completed"
            25 -> return "fetchInvoiceDetails() not changed"
            26 -> return "confirmPayment() start..."
            27 -> return "confirmPayment() finished!"
            28 -> return "onPause"
            else -> return "Библиотека находится в неконсистентном состоянии"
        }
    }
}
