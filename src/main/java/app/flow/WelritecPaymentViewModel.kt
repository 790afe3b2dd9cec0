/*
 * Drives the invoice details screen for a payment. On creation it logs the screen opening, starts
 * the payment ways widget handler's tasks and event flows on that handler's own scope, and
 * observes widget state, invoice, invoice state, and the selected way together with cards.
 * processInvoice loads the invoice only in a payment state, puts Loading and then Content into the
 * view state, and on failure logs analytics and opens the error screen. PaymentWaysStateReducer,
 * LegalLinkCoroutine and PaymentWaysCheckCoroutine work through its internal members. onCleared
 * cancels the handler's coroutine scopes one by one.
 */
package app.flow

import androidx.lifecycle.viewModelScope
import app.analytics.InvoiceLoadError
import app.analytics.InvoiceLoadFailed
import app.analytics.InvoiceLoadStarted
import app.analytics.InvoiceLoadSucceeded
import app.analytics.WelritecAnalytics
import app.analytics.WelritecScreenOpened
import app.base.BaseViewModel
import app.cards.CardsHolder
import app.common.InvoiceStateFlow
import app.common.LogMessages
import app.payment.Content
import app.content.Loading
import app.errors.ApiErrorException
import app.errors.ClientErrorException
import app.errors.HttpErrorException
import app.errors.MessageException
import app.errors.PaymentCodeException
import app.errors.PaymentMessageException
import app.errors.PaymentMultiException
import app.flows.CombineFlow
import app.flows.OnEachFlow
import app.flows.TransformFlow
import app.invoice.InvoiceHolder
import app.invoice2.InvoiceDetailsReducer
import app.invoice2.InvoiceDetailsViewState
import app.invoice2.PaymentButtonMapper
import app.logging.Logger
import app.codec.LoggerFactory
import app.welritec.navigation.WelritecRouter
import app.welritec.state.ApplicationPaymentState
import app.welritec.state.ApplicationStartedState
import app.payment.flow.FinishCodeReceiver
import app.welritec.state.InvoicePaymentState
import app.welritec.state.InvoiceStartedState
import app.welritec.state.WelritecStateManager
import app.welritec.state.ProductPaymentState
import app.welritec.state.ProductStartedState
import app.welritec.state.PurchaseStartedState
import app.welritec.state.SubscriptionPaymentState
import app.welritec.state.SubscriptionStartedState
import app.payment.flow.BankEventsAction
import app.payment.flow.ListEventsAction
import app.payment.flow.LoadWaysTask
import app.payment.flow.MobileEventsAction
import app.payment.flow.PaymentWaySelector
import app.payment.flow.PaymentWaysWidgetHandler
import app.payment.flow.SelectionAction
import app.payment.flow.SyncWaysTask
import app.reducers.ContentReducer
import app.savecard.SaveCardScreenStateManager
import app.ui.PaymentErrorMapper
import app.ways.bank.BankClearedMessage
import com.bumptech.glide.c_2
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

internal class WelritecPaymentViewModel(
    private val invoiceHolder: InvoiceHolder,
    private val finishCodeReceiver: FinishCodeReceiver,
    private val analytics: WelritecAnalytics,
    private val router: WelritecRouter,
    private val welritecStateManager: WelritecStateManager,
    loggerFactory: LoggerFactory,
    internal val mapper: InvoiceDetailsReducer,
    internal val paymentButtonFactory: PaymentButtonMapper,
    internal val paymentWaySelector: PaymentWaySelector,
    internal val paymentWaysWidgetHandler: PaymentWaysWidgetHandler,
    cardsHolder: CardsHolder,
    private val welritecSaveCardScreenStateManager: SaveCardScreenStateManager,
) : BaseViewModel<InvoiceDetailsViewState>() {

    private val logger = Logger()

    /**
     * Default MutableSharedFlow with no replay: emit suspends until current collectors take the
     * value, and a value emitted with no collector is lost.
     */
    internal val mutableOutputFlow = MutableSharedFlow<String>()

    /**
     * Read-only view of the same flow for outside collectors, so only code in this module can
     * emit.
     */
    val outputFlow: SharedFlow<String> = mutableOutputFlow

    init {
        analytics.logEvent(WelritecScreenOpened)
        observe(paymentWaysWidgetHandler.widgetState, WidgetStateCollector(this))

        // The load and sync tasks and the four event flows run in the widget handler's scope, not
        // viewModelScope, so onCleared cancels that scope itself.
        val handlerScope = paymentWaysWidgetHandler.scope
        handlerScope.launch(block = LoadWaysTask(paymentWaysWidgetHandler))
        handlerScope.launch(block = SyncWaysTask(paymentWaysWidgetHandler))
        OnEachFlow(
            paymentWaysWidgetHandler.listHandler.events,
            ListEventsAction(paymentWaysWidgetHandler),
            3,
        ).launchIn(handlerScope)
        OnEachFlow(
            paymentWaysWidgetHandler.mobileHandler.events,
            MobileEventsAction(paymentWaysWidgetHandler),
            3,
        ).launchIn(handlerScope)
        OnEachFlow(
            paymentWaysWidgetHandler.bankHandler.events,
            BankEventsAction(paymentWaysWidgetHandler),
            3,
        ).launchIn(handlerScope)
        // Selection state is handled like the event streams above, but its source is a state flow.
        OnEachFlow(
            paymentWaysWidgetHandler.selection.state,
            SelectionAction(paymentWaysWidgetHandler),
            3,
        ).launchIn(handlerScope)

        observe(paymentWaysWidgetHandler.widgetEvents, WidgetEventCollector(this))

        // One invoice flow feeds both a direct collector and a derived InvoiceStateFlow, so both
        // see the same source.
        val invoiceFlow = invoiceHolder.invoiceFlow()
        observe(invoiceFlow, InvoiceCollector(this))
        observe(InvoiceStateFlow(invoiceFlow, 1), InvoiceStateCollector(this))

        val selectedWayFlow = TransformFlow(5, paymentWaySelector.selectedWay)
        // The selected way and saved cards go into CombineFlow with PaymentWayCardsCombiner, and
        // its output goes to PaymentWayCollector.
        observe(
            CombineFlow(selectedWayFlow, cardsHolder.cards, PaymentWayCardsCombiner, 1),
            PaymentWayCollector(this),
        )
        // Launched last, in viewModelScope, after every observer above is registered.
        viewModelScope.launch(block = InitialLoadCoroutine(this))
    }

    /**
     * Suspends for the whole load; started states return before any analytics or state change.
     * PaymentWaysCheckCoroutine calls it when the widget could not be restored.
     */
    internal suspend fun processInvoice() {
        // The invoice is only loaded while a payment is in progress
        when (welritecStateManager.state) {
            is InvoiceStartedState,
            is ProductStartedState,
            is SubscriptionStartedState,
            is ApplicationStartedState,
            is PurchaseStartedState -> return

            is InvoicePaymentState,
            is ProductPaymentState,
            is SubscriptionPaymentState,
            is ApplicationPaymentState -> Unit
        }

        analytics.logEvent(InvoiceLoadStarted)
        // The state shows Loading while loadInvoice suspends, and it is replaced only on success.
        reduceState(ContentReducer(Loading, 8, this))
        // Result holds either an invoice or a throwable, so only one of the two branches below
        // runs.
        val result = invoiceHolder.loadInvoice(false)
        c_2.b(logger, LogMessages.INVOICE_LOADED)

        result.onSuccess { invoice ->
            analytics.logEvent(InvoiceLoadSucceeded)
            reduceState(ContentReducer(Content(invoice), 8, this))
        }

        val error = result.exceptionOrNull()
        if (error != null) {
            // Each known exception type gives its code and message. Message-only types give a null
            // code. PaymentMultiException joins its non-null text and description with "; ", so
            // text "A" and description null give "A". Any other throwable gives two nulls.
            val (code, message) = when (error) {
                is ApiErrorException -> Pair(error.code, error.errorMessage)
                is HttpErrorException -> Pair(error.code, error.errorMessage)
                is ClientErrorException -> Pair(error.code, error.errorMessage)
                is PaymentCodeException -> Pair(error.code, error.errorMessage)
                is MessageException -> Pair(null, error.errorMessage)
                is PaymentMessageException -> Pair(null, error.errorMessage)
                is PaymentMultiException -> {
                    val errorCode = error.errorCode()
                    Pair(
                        errorCode,
                        listOfNotNull(error.errorText(), error.errorDescription()).joinToString("; "),
                    )
                }
                else -> Pair<Int?, String?>(null, null)
            }
            // Both events carry the same code as a string, or null when the exception had none.
            analytics.logEvent(InvoiceLoadError(code?.toString(), message))
            analytics.logEvent(InvoiceLoadFailed(code?.toString()))
            // The error screen opens for every failure, including types with no code or message.
            openErrorScreen(error)
        }
    }

    /**
     * Cancels the list, card, bank, SBP, mobile and wallet handler scopes, then the widget
     * handler's own scope last. The card, bank and SBP handlers each get a c_2.b call with their
     * own logger just before their scope is cancelled.
     */
    override fun onCleared() {
        val handler = paymentWaysWidgetHandler
        handler.listHandler.scope.cancel()

        val cardHandler = handler.cardHandler
        c_2.b(cardHandler.logger, LogMessages.CARDS_CLEARED)
        cardHandler.scope.cancel()

        val bankHandler = handler.bankHandler
        c_2.b(bankHandler.logger, BankClearedMessage)
        bankHandler.scope.cancel()

        val sbpHandler = handler.sbpHandler
        c_2.b(sbpHandler.logger, LogMessages.SBP_CLEARED)
        sbpHandler.scope.cancel()

        handler.mobileHandler.scope.cancel()
        handler.walletHandler.scope.cancel()
        handler.scope.cancel()
    }

    /**
     * The invoice and content start as null, and the sixth flag is the only one set to true.
     */
    override fun createInitialState(): InvoiceDetailsViewState =
        InvoiceDetailsViewState(null, null, false, false, false, true, false, false)

    /**
     * Builds the error screen parameters from PaymentErrorMapper's view and text for this
     * throwable, with null as the first errorTextOf argument, then routes to the payment error
     * screen; all other arguments are fixed.
     */
    fun openErrorScreen(error: Throwable) {
        val errorView = PaymentErrorMapper.errorViewOf(error)
        val parameters = com.obvator.welritec.paylibnative.ui.screens.paymenterror.d_2(
            null,
            PaymentErrorMapper.errorTextOf(null, error),
            com.obvator.welritec.paylibnative.ui.routing.a_2(2, errorView),
            false,
            com.obvator.welritec.paylibnative.ui.common.d_2.UNHANDLED_FORM_ERROR,
            null,
            41,
        )
        router.openPaymentError(parameters)
    }
}
