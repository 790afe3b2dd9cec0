/*
 * One class stands in for many single-argument functions. Each instance carries an index, and
 * invoke casts its argument to the type that index expects, then runs that body. The bodies
 * URL-encode strings, set fields on a transaction or a builder, return copies of UI state objects,
 * pick a field from a request, or set an HTTP request's method. The companion object holds shared
 * named instances, which callers pass around as Function1 values.
 */
package app.tracing

import app.cards.CardsViewState
import app.payment.Content
import app.payment.PaymentRequest
import app.payment.PaymentRequestError
import app.payment.PaymentRequestRetry
import app.payment.PaymentRequestSuccess
import app.payment2.HttpRequest
import app.ui.paymentscreens.ScreenState
import billing.response.ConfirmPurchaseResponse
import billing.response.DeletePurchaseResponse
import navigation.FragmentHost
import welritec.payment.fragment.PaymentViewState
import requests.ChangePaymentMethodRequest
import screens.ContentFragment
import ui.DisabledState
import ui.EnabledState
import ui.SmsScreenState
import ui.payment.flow.WebPaymentIdle
import ui.payment.flow.WebPaymentViewState
import java.net.URLEncoder
import kotlin.jvm.internal.Lambda

/** One-argument functions shared by several call sites; [index] selects the body that runs. */
class StateReducer(arity: Int, val index: Int) : Lambda<Any?>(arity), Function1<Any?, Any?> {

    /**
     * The argument is never type-checked before the cast: the index alone decides its type, so a
     * mismatch throws ClassCastException.
     */
    override fun invoke(it: Any?): Any? {
        when (index) {
            0 -> {
                val value = it as String
                // Uses form encoding with UTF-8, so a space becomes + and & becomes %26.
                val result = URLEncoder.encode(value, "UTF-8")
                return result
            }
            1 -> {
                val pair = it as Pair<*, *>
                // Only the value is encoded and the key is joined as is; the pair ("q", "a b")
                // gives q=a+b.
                val result = (pair.first as String) + "=" + URLEncoder.encode(pair.second as String, "UTF-8")
                return result
            }
            2 -> {
                // Changes the given transaction in place and returns Unit; the four fields are set
                // before h is called with the container id and the ContentFragment class.
                val transaction = it as androidx.fragment.app.a_2
                transaction.d = 2130772012
                transaction.e = 2130772013
                transaction.f = 2130772013
                transaction.g = 2130772013
                transaction.h(FragmentHost.containerId(), ContentFragment::class.java)
                return Unit
            }
            3 -> {
                // Sets two flags on the given builder in place and returns Unit.
                val builder = it as Bb.g_2
                builder.c = true
                builder.b = false
                return Unit
            }
            4 -> {
                val state = it as CardsViewState
                val result = CardsViewState.copy(state, null, false, null, false, false, 123)
                return result
            }
            5 -> {
                val state = it as ScreenState
                // Builds a new ScreenState with the first argument true and the input's content
                // carried over.
                val result = ScreenState(true, state.content)
                return result
            }
            6 -> {
                // Bodies 6 and 7 only cast and return Unit, so they work as type checks that throw
                // on any other input.
                it as ConfirmPurchaseResponse
                return Unit
            }
            7 -> {
                it as DeletePurchaseResponse
                return Unit
            }
            8 -> {
                val state = it as SmsScreenState
                // Indices 8 to 13 all copy SmsScreenState. They differ only in the first flag and
                // in the fourth argument: 9 and 12 pass DisabledState or EnabledState along with
                // 55 as the last argument, while the others pass null and 62.
                val result = SmsScreenState.copy(state, false, 0, null, null, null, false, 62)
                return result
            }
            9 -> {
                val state = it as SmsScreenState
                val result = SmsScreenState.copy(state, false, 0, null, DisabledState, null, false, 55)
                return result
            }
            10 -> {
                val state = it as SmsScreenState
                val result = SmsScreenState.copy(state, true, 0, null, null, null, false, 62)
                return result
            }
            11 -> {
                val state = it as SmsScreenState
                val result = SmsScreenState.copy(state, true, 0, null, null, null, false, 62)
                return result
            }
            12 -> {
                val state = it as SmsScreenState
                val result = SmsScreenState.copy(state, false, 0, null, EnabledState, null, false, 55)
                return result
            }
            13 -> {
                val state = it as SmsScreenState
                val result = SmsScreenState.copy(state, false, 0, null, null, null, false, 62)
                return result
            }
            14 -> {
                val request = it as ChangePaymentMethodRequest
                // Returns the request's payment method, not the request itself.
                val result = request.paymentMethod
                return result
            }
            15 -> {
                val state = it as PaymentViewState
                // only content is replaced; every other payment state is kept as it is
                val paymentState: PaymentRequest = when (val current = state.paymentState) {
                    is Content -> Content(Unit)
                    is PaymentRequestRetry, is PaymentRequestSuccess, is PaymentRequestError -> current
                }
                // The payment state chosen above goes in as the second argument, and the other
                // arguments are null or false.
                val result = PaymentViewState.copy(state, paymentState, null, false, false, null, 62)
                return result
            }
            16 -> {
                val state = it as WebPaymentViewState
                // Returns a copy with WebPaymentIdle as the new web payment state.
                val result = WebPaymentViewState.copy(state, WebPaymentIdle, null, false, 6)
                return result
            }
            17 -> {
                val request = it as HttpRequest
                // Bodies 17 and 18 change the request in place and return that same object, so
                // callers can chain on the result.
                request.method = 4
                request.body = null
                return request
            }
            18 -> {
                val request = it as HttpRequest
                // Unlike 17, this body leaves the request body as it is.
                request.method = 1
                return request
            }
            else -> {
                // Runs for any index not matched above, such as 19 from reduceCallState. It sets
                // five builder flags, which include the two that index 3 sets.
                val builder = it as Bb.g_2
                builder.c = true
                builder.f = true
                builder.b = false
                builder.d = true
                builder.a = true
                return Unit
            }
        }
    }

    companion object {
        /**
         * Each instance is built once with arity 1 and the index whose body it runs; the names
         * only label the instances and do not change which body runs.
         */
        @JvmField val encodeUrlValue: StateReducer = StateReducer(1, 0)
        @JvmField val encodeQueryPair: StateReducer = StateReducer(1, 1)
        @JvmField val configureTransaction: StateReducer = StateReducer(1, 2)
        @JvmField val configureJsonSerializer: StateReducer = StateReducer(1, 3)
        @JvmField val reduceDetailsState: StateReducer = StateReducer(1, 4)
        @JvmField val reduceSelectedState: StateReducer = StateReducer(1, 5)
        @JvmField val reduceLoadingState: StateReducer = StateReducer(1, 6)
        @JvmField val reducePurchaseState: StateReducer = StateReducer(1, 7)
        @JvmField val reduceErrorState: StateReducer = StateReducer(1, 8)
        @JvmField val reduceRetryState: StateReducer = StateReducer(1, 9)
        @JvmField val reduceIdleState: StateReducer = StateReducer(1, 10)
        @JvmField val reduceCompleteState: StateReducer = StateReducer(1, 11)
        @JvmField val reduceFailedState: StateReducer = StateReducer(1, 12)
        @JvmField val reduceEmptyState: StateReducer = StateReducer(1, 13)
        @JvmField val reduceRefreshState: StateReducer = StateReducer(1, 14)
        @JvmField val reduceCancelState: StateReducer = StateReducer(1, 15)
        @JvmField val reduceResetState: StateReducer = StateReducer(1, 16)
        /**
         * Index 18 sets the HTTP method to 1; index 19 below has no branch of its own and runs the
         * else body.
         */
        @JvmField val reduceAcknowledgeState: StateReducer = StateReducer(1, 18)
        @JvmField val reduceCallState: StateReducer = StateReducer(1, 19)
    }
}
