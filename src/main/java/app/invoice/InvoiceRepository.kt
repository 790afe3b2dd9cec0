/*
 * Loads invoice data and keeps it in two state holders: invoiceDetailsState, filled from the
 * receipt request, and allDetailsState, filled from the all-info request; createInvoiceFlow
 * combines the two. Both fetch methods need invoiceId set first and skip the network when the
 * matching holder already has that id. Otherwise they run their coroutine block on J_2.c, map the
 * InvoiceResponse with InvoiceMapper and update the cards in cardsHolder. Each fetch is a
 * hand-written suspend state machine: locals are saved in a continuation frame before suspending
 * and restored from it in label 1. fetchInvoiceDetails returns a DetailsResult or the wrapped
 * failure, while fetchAllInvoiceDetails returns Unit and records failures in allDetailsState.
 */
package app.invoice

import Qa.o_2
import T7.p_2
import T7.z
import cards.CardsHolder
import dispatchers.CoroutineDispatchers
import dto.InvoiceResponse
import flags.DomainFeatureFlags
import logging.LogLevel
import logging.Logger
import app.codec.LoggerFactory
import logmessages.InvoiceLogMessages
import payment.mapping.InvoiceMapper
import model.InvoiceDetails
import nb.A_2
import nb.J_2
import network.InvoiceNetworkClient
import qb.D_2
import qb.H_2
import results.DetailsResult
import util.Results

class InvoiceRepository(
    cardsHolder: CardsHolder,
    coroutineDispatchers: CoroutineDispatchers,
    domainFeatureFlags: DomainFeatureFlags,
    invoiceNetworkClient: InvoiceNetworkClient,
    loggerFactory: LoggerFactory
) {
    @JvmField
    val cardsHolder: CardsHolder = cardsHolder

    @JvmField
    val coroutineDispatchers: CoroutineDispatchers = coroutineDispatchers

    @JvmField
    val domainFeatureFlags: DomainFeatureFlags = domainFeatureFlags

    @JvmField
    val invoiceNetworkClient: InvoiceNetworkClient = invoiceNetworkClient

    @JvmField
    val logger: Logger = Logger()

    /**
     * Holds the InvoiceDetails last mapped by fetchInvoiceDetails; its id is the cache key
     * compared against invoiceId.
     */
    @JvmField
    val invoiceDetailsState: H_2 = D_2.c(null)

    /**
     * Holds the InvoiceDetails from fetchAllInvoiceDetails, or the copy written on failure;
     * fetchInvoiceDetails calls h(null) on it before storing new details.
     */
    @JvmField
    val allDetailsState: H_2 = D_2.c(null)

    /**
     * Must be set before either fetch call; when it is null, each fetch turns the
     * IllegalStateException into its failure outcome instead of throwing.
     */
    @JvmField
    var invoiceId: String? = null

    /** Combines the details state and the all-details state into one flow. */
    fun createInvoiceFlow(): z {
        val combiner = MergeInvoiceDetails(3, null)
        val combined = p_2(invoiceDetailsState, allDetailsState, combiner, 1)
        return z(5, combined)
    }

    fun fetchInvoiceDetails(force: Boolean, continuation: Wa.c_2): Any? {
        // If the continuation is this method's own frame with the sign bit set in label, that bit
        // is cleared and the frame is reused for resumption; otherwise a new frame wraps the
        // caller's continuation.
        val frame: FetchInvoiceDetailsContinuation =
            if (continuation is FetchInvoiceDetailsContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
                continuation.label -= Int.MIN_VALUE
                continuation
            } else {
                FetchInvoiceDetailsContinuation(this, continuation)
            }
        var result = frame.result
        val suspended = Va.a_2.COROUTINE_SUSPENDED
        var forceRefresh = force
        var target = this
        lateinit var id: String
        var outcome: Any? = null
        var mapResponse = false

        when (frame.label) {
            0 -> {
                Qa.a_2.e(result)
                com.bumptech.glide.c_2.b(logger, InvoiceLogMessages.fetchDetailsStarted)
                try {
                    id = invoiceId ?: throw IllegalStateException("InvoiceId is required to fetch details")
                    val cached = invoiceDetailsState.g() as InvoiceDetails?
                    com.bumptech.glide.c_2.b(logger, InvoiceIdLogMessage(id, cached, 1))
                    // A cache hit needs the stored details to have the same id; it returns a
                    // DetailsResult with null and makes no request, and force is not consulted
                    // here.
                    if (cached != null && cached.id == id) {
                        com.bumptech.glide.c_2.b(logger, InvoiceLogMessages.fetchDetailsCached)
                        outcome = DetailsResult(null)
                    } else {
                        val block = FetchReceiptCoroutine(this, id, null)
                        // Locals are saved in the frame before label becomes 1, because a
                        // suspended call resumes this method at branch 1 with only the frame's
                        // fields.
                        frame.repository = this
                        frame.target = this
                        frame.invoiceId = id
                        frame.force = forceRefresh
                        frame.label = 1
                        // Runs FetchReceiptCoroutine on J_2.c; a non-suspended result falls
                        // straight through to mapping.
                        result = A_2.x(J_2.c, block, frame)
                        if (result === suspended) {
                            return suspended
                        }
                        mapResponse = true
                    }
                } catch (e: Throwable) {
                    // Errors here, including a missing invoiceId, become the outcome through
                    // Qa.a_2.b instead of propagating.
                    outcome = Qa.a_2.b(e)
                }
            }

            1 -> {
                // Restores the locals saved before suspending; result now holds what the receipt
                // block produced.
                forceRefresh = frame.force
                id = frame.invoiceId
                target = frame.target
                try {
                    Qa.a_2.e(result)
                    mapResponse = true
                } catch (e: Throwable) {
                    outcome = Qa.a_2.b(e)
                }
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        if (mapResponse) {
            try {
                val response = result as InvoiceResponse
                val holder = target.cardsHolder
                val details = InvoiceMapper.toInvoiceDetails(response, id, forceRefresh)
                com.bumptech.glide.c_2.b(target.logger, InvoiceLogMessages.fetchDetailsSucceeded)
                target.allDetailsState.h(null)
                target.invoiceDetailsState.i(null, details)
                val cards = details.cards
                // The card with the highest numeric id becomes the selected one
                val latestCard = cards.maxByOrNull { it.id.toInt() }
                // With no cards, neither the card list nor the selection in cardsHolder is
                // touched.
                if (latestCard != null) {
                    holder.cards.i(null, cards)
                    holder.selectCard(latestCard.id)
                }
                outcome = DetailsResult(response.receipt.value)
            } catch (e: Throwable) {
                outcome = Qa.a_2.b(e)
            }
        }

        if (Qa.i.a(outcome) != null) {
            @Suppress("UNUSED_VARIABLE")
            val logLevel = LogLevel.current
        }
        Results.rethrowIfCancelled(outcome)
        return outcome
    }

    fun fetchAllInvoiceDetails(continuation: Wa.c_2): Any? {
        // Uses the same frame-reuse scheme as fetchInvoiceDetails, with its own continuation type.
        val frame: FetchAllInvoiceDetailsContinuation =
            if (continuation is FetchAllInvoiceDetailsContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
                continuation.label -= Int.MIN_VALUE
                continuation
            } else {
                FetchAllInvoiceDetailsContinuation(this, continuation)
            }
        var result = frame.result
        val suspended = Va.a_2.COROUTINE_SUSPENDED
        val unit = o_2.a
        var repository = this
        var target = this
        lateinit var id: String
        // outcome stays Unit on success; only a caught failure replaces it, and that triggers the
        // fallback further down.
        var outcome: Any? = unit
        var mapResponse = false

        when (frame.label) {
            0 -> {
                Qa.a_2.e(result)
                com.bumptech.glide.c_2.b(logger, InvoiceLogMessages.fetchAllStarted)
                try {
                    id = invoiceId ?: throw IllegalStateException("InvoiceId is required to fetch all details")
                    val cached = allDetailsState.g() as InvoiceDetails?
                    com.bumptech.glide.c_2.b(logger, InvoiceIdLogMessage(id, cached, 0))
                    // On a cache hit nothing is fetched or changed, and the method returns Unit.
                    if (cached != null && cached.id == id) {
                        com.bumptech.glide.c_2.b(logger, InvoiceLogMessages.fetchAllCached)
                    } else {
                        val block = FetchAllInvoiceDetailsCoroutine(this, id, null)
                        frame.repository = this
                        frame.target = this
                        frame.invoiceId = id
                        frame.label = 1
                        // Runs FetchAllInvoiceDetailsCoroutine on J_2.c; if it suspends, the
                        // method later resumes in label 1 with the id, target and repository saved
                        // in the frame.
                        result = A_2.x(J_2.c, block, frame)
                        if (result === suspended) {
                            return suspended
                        }
                        mapResponse = true
                    }
                } catch (e: Throwable) {
                    outcome = Qa.a_2.b(e)
                }
            }

            1 -> {
                id = frame.invoiceId
                target = frame.target
                repository = frame.repository
                try {
                    Qa.a_2.e(result)
                    mapResponse = true
                } catch (e: Throwable) {
                    outcome = Qa.a_2.b(e)
                }
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        if (mapResponse) {
            try {
                val response = result as InvoiceResponse
                val details = InvoiceMapper.toInvoiceDetails(response, id, false)
                com.bumptech.glide.c_2.b(target.logger, InvoiceLogMessages.fetchAllSucceeded)
                // The full details are stored as copyWith(details, 3), and the card list is
                // replaced without selecting a card, unlike fetchInvoiceDetails.
                target.allDetailsState.i(null, InvoiceDetails.copyWith(details, 3))
                target.cardsHolder.cards.i(null, details.cards)
            } catch (e: Throwable) {
                outcome = Qa.a_2.b(e)
            }
        }

        if (Qa.i.a(outcome) != null) {
            @Suppress("UNUSED_VARIABLE")
            val logLevel = LogLevel.current
        }
        Results.rethrowIfCancelled(outcome)
        // On failure, a non-empty allDetailsState is replaced with copyWith(current, 1),
        // re-reading and retrying until f accepts the value just read. An empty one is set from
        // invoiceDetailsState's value as copyWith(value, 1), or null when that is empty too.
        if (Qa.i.a(outcome) != null) {
            com.bumptech.glide.c_2.b(repository.logger, InvoiceLogMessages.fetchAllFailed)
            val allDetails = repository.allDetailsState
            if (allDetails.g() != null) {
                var current: Any?
                var details: InvoiceDetails?
                do {
                    current = allDetails.g()
                    details = current as InvoiceDetails?
                } while (!allDetails.f(current, if (details != null) InvoiceDetails.copyWith(details, 1) else null))
            } else {
                val details = repository.invoiceDetailsState.g() as InvoiceDetails?
                allDetails.h(if (details != null) InvoiceDetails.copyWith(details, 1) else null)
            }
        }
        // Returns Unit on every path that reaches here, success or failure; a failure shows up
        // only in allDetailsState.
        return unit
    }
}
