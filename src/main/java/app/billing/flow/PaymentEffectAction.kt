/*
 * Packs many small callbacks into one Function1 class. kind picks the behaviour, captured and
 * argument carry the values that behaviour needs, and p1 is the call's own input. The kinds fill
 * serial descriptors, bind to or unbind from a profile service, launch task coroutines, fill
 * fragment transactions for navigation, build new view states for several screens, drain an
 * actor's queue when it closes, and complete a future from a coroutine result. Each branch casts
 * the values it uses to fixed types, so an instance whose kind does not match its values throws
 * ClassCastException when invoked. Branches that build a state return it; the rest return Unit.
 */
package app.billing.flow

import actor.MessageActor
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import callback.CallbackRunnable
import connection.ConnectionCallback
import connection.ProfileServiceConnection
import delivery.UndeliveredMessageHandler
import details.DetailsViewModel
import details.DetailsViewState
import emitter.ResultEmitter
import errors.ProfileServiceNotFoundException
import errors.StoreNotInstalledException
import futures.CompleterFuture
import futures.FutureCompleter
import handler.HandlerDispatcher
import invoice.InvoiceViewObject
import invoice.InvoiceViewState
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import mappers.PaymentMappers
import navigation.PaylibRouter
import paymentstatus.PaymentStatusFragment
import paymentstatus.PaymentStatusViewModel
import paymentways.PaymentWaysViewModel
import paymentways.PaymentWaysViewState
import processing.ProcessingViewModel
import processing.ProcessingViewState
import profile.UserProfileProvider
import remote.RemoteRequest
import remote.RemoteRequestBlock
import result.PaymentCancelled
import result.PaymentFailed
import result.PaymentPending
import result.PaymentResult
import result.PaymentSucceeded
import resume.ResumeRunnable
import smsconfirm.CodeInputState
import smsconfirm.CodeSentTitle
import smsconfirm.SmsConfirmFragment
import smsconfirm.SmsConfirmViewModel
import smsconfirm.SmsConfirmViewState
import success.SuccessFragment
import success.SuccessViewModel
import success.SuccessViewState
import task.CompletionListenerHandler
import task.TaskDispatcher
import task.TaskLaunchBlock
import task.TaskScope
import util.AppUtils
import util.ResolveInfoUtils
import web.WebViewModel
import web.WebViewState

@OptIn(InternalSerializationApi::class, ExperimentalCoroutinesApi::class)
class PaymentEffectAction(@JvmField val captured: Any?, @JvmField val kind: Int, @JvmField val argument: Any?) : Function1<Any?, Any?> {
    /**
     * Builds a kind 15 instance: the WebViewModel becomes captured and the string becomes
     * argument.
     */
    constructor(value: String?, holder: WebViewModel) : this(holder, 15, value)
    /**
     * Builds a kind 19 instance: the scope becomes captured and the function becomes argument.
     */
    constructor(scope: CoroutineScope, function: Function1<*, *>) : this(scope, 19, function)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        val unit = Unit
        val argument = this.argument
        val captured = this.captured
        when (kind) {
            // Runs as the descriptor builder for FlexibleSerializer's enum mode, with argument as
            // the enum serial name. A constant PAID under Status gets an OBJECT descriptor named
            // Status.PAID. Elements follow array order, which the index-based enum encoding relies
            // on.
            0 -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                val values = (captured as FlexibleSerializer).source as Array<Enum<*>>
                for (value in values) {
                    val elementDescriptor = buildSerialDescriptor((argument as String) + "." + value.name, StructureKind.OBJECT)
                    builder.element(value.name, elementDescriptor)
                }
                return unit
            }
            1 -> {
                // argument is a Ref whose element is read when this runs, not when this callback
                // is created. It therefore unbinds whatever connection was stored into the Ref
                // later.
                val serviceConnection = (argument as Ref.ObjectRef<*>).element as ServiceConnection
                AppUtils.unbindSafely(captured as Context, serviceConnection)
                return unit
            }
            2 -> {
                val taskScope = p1 as TaskScope
                val request = argument as RemoteRequest
                val block = RemoteRequestBlock(taskScope, null, request)
                (captured as CoroutineScope).launch(block = block as suspend CoroutineScope.() -> Unit)
                return unit
            }
            // Kinds 3 to 6 share one pattern. The router prepares the transaction first, then the
            // argument goes into a Bundle under a fixed key, and the bundle and target fragment
            // class are handed to the transaction.
            3 -> {
                val transaction = p1 as androidx.fragment.app.a_2
                PaylibRouter.prepareTransaction(captured as PaylibRouter, transaction)
                val bundle = Bundle()
                bundle.putParcelable("PARAMETERS_KEY", argument as com.obvator.welritec.paylibnative.ui.screens.paymentsuccess.b_2?)
                transaction.h(bundle, SuccessFragment::class.java)
                return unit
            }
            4 -> {
                val transaction = p1 as androidx.fragment.app.a_2
                PaylibRouter.prepareTransaction(captured as PaylibRouter, transaction)
                val bundle = Bundle()
                val action = argument as com.obvator.welritec.paylibnative.ui.common.view.b_2?
                if (action != null) {
                    bundle.putParcelable("ERROR_ACTION", action)
                }
                transaction.h(bundle, PaymentStatusFragment::class.java)
                return unit
            }
            5 -> {
                val transaction = p1 as androidx.fragment.app.a_2
                PaylibRouter.prepareTransaction(captured as PaylibRouter, transaction)
                val bundle = Bundle()
                bundle.putParcelable("param_mobile_confirmation_start_params", argument as com.obvator.welritec.paylibnative.ui.screens.mobileconfirm.viewobjects.a_2?)
                transaction.h(bundle, SmsConfirmFragment::class.java)
                return unit
            }
            6 -> {
                val transaction = p1 as androidx.fragment.app.a_2
                PaylibRouter.prepareTransaction(captured as PaylibRouter, transaction)
                val bundle = Bundle()
                bundle.putParcelable("PARAMETERS_KEY", argument as com.obvator.welritec.paylibnative.ui.screens.paymenterror.d_2?)
                transaction.h(bundle, com.obvator.welritec.paylibnative.ui.screens.paymenterror.h_2::class.java)
                return unit
            }
            7 -> {
                val state = p1 as PaymentWaysViewState
                val viewModel = argument as PaymentWaysViewModel
                // Replaces the invoice and sets two flags from config; the first flag is true
                // exactly when config is not compact.
                return PaymentWaysViewState.copyWith(state, captured as InvoiceViewObject, !viewModel.config.isCompact(), viewModel.config.isSandbox(), null, 24)
            }
            8 -> {
                val state = p1 as InvoiceViewState
                val currentInvoice = state.invoice
                val amountText = currentInvoice?.amountText
                val viewModel = argument as PaymentStatusViewModel
                // Picks the first payment way whose mapped type has the same ordinal as the
                // selector's current value. If a way maps to null and nothing is selected, null ==
                // null matches that way.
                val selectedWay = currentInvoice?.paymentWays?.find { way ->
                    PaymentMappers.toPaymentWayType(way)?.ordinal == viewModel.paymentWaySelector.selected.current()?.ordinal
                }
                val wayName = selectedWay?.name
                val paymentResult = captured as PaymentResult
                val action: com.obvator.welritec.paylibnative.ui.common.view.b_2
                // Cancelled, succeeded and pending results all build the same action from the
                // amount and way name, using "" for whichever is missing. Only a failure maps its
                // error through toErrorAction, and any other result type throws.
                when {
                    paymentResult is PaymentCancelled -> action = com.obvator.welritec.paylibnative.ui.common.view.b_2.d_2(amountText ?: "", wayName ?: "")
                    paymentResult is PaymentSucceeded || (paymentResult !is PaymentSucceeded && paymentResult is PaymentPending) -> action = com.obvator.welritec.paylibnative.ui.common.view.b_2.d_2(amountText ?: "", wayName ?: "")
                    paymentResult is PaymentFailed -> action = PaymentMappers.toErrorAction(paymentResult.error)
                    else -> throw NoWhenBranchMatchedException()
                }
                // The new state keeps the old state's invoice and details; only the result and
                // action change.
                return viewModel.stateFactory.create(currentInvoice, paymentResult, viewModel.actionMapper.map(action), state.details)
            }
            9 -> {
                val state = p1 as InvoiceViewState
                val viewModel = captured as PaymentStatusViewModel
                val action = argument as com.obvator.welritec.paylibnative.ui.common.view.b_2
                // Sets a cancelled result with the action passed in, keeping the invoice and
                // details of the current state.
                return viewModel.stateFactory.create(state.invoice, PaymentCancelled(unit), viewModel.actionMapper.map(action), state.details)
            }
            10 -> {
                val viewModel = argument as DetailsViewModel
                // Ignores p1 and builds a fresh details state from the captured invoice and
                // config.
                return DetailsViewState(captured as InvoiceViewObject, !viewModel.config.isCompact(), viewModel.config.isSandbox())
            }
            11 -> {
                val error = p1 as Throwable?
                (captured as CompletionAction).invoke(error)
                val actor = argument as MessageActor
                (actor.messageQueue as Channel<*>).close(error)
                // hand every message still queued to the undelivered-message handler
                while (true) {
                    // A closed channel still hands out its buffered messages, so the loop empties
                    // the queue; tryReceive fails once it is empty, and the loop then ends.
                    val message = (actor.messageQueue as Channel<*>).tryReceive().getOrNull() ?: break
                    UndeliveredMessageHandler.INSTANCE.invoke(message, error)
                }
                return unit
            }
            12 -> {
                val state = p1 as SmsConfirmViewState
                val viewModel = captured as SmsConfirmViewModel
                val params = argument as com.obvator.welritec.paylibnative.ui.screens.mobileconfirm.viewobjects.a_2
                // Resets the screen for new confirmation parameters. Loading is turned off and the
                // title is built from a string resource formatted with params.a.
                return SmsConfirmViewState.copyWith(state, false, params.b.d, CodeSentTitle(viewModel.context.getString(2131821146, params.a)), null, null, viewModel.config.isSandbox(), 25)
            }
            13 -> {
                val state = p1 as SmsConfirmViewState
                val viewModel = captured as SmsConfirmViewModel
                val phoneNumber = viewModel.phoneNumber
                val title = CodeSentTitle(viewModel.context.getString(2131821146, phoneNumber))
                val pattern = Pattern.compile(viewModel.smsConstraints.g)
                val constraints = viewModel.smsConstraints
                val code = argument as String
                // The code is valid only if it fully matches the constraint pattern and has
                // exactly constraints.d characters. For example, if the pattern allows digits and
                // d is 4, then "123" and "12a4" are both invalid. The pattern is recompiled on
                // every call.
                val isCodeValid = pattern.matcher(code).matches() && code.length == constraints.d
                return SmsConfirmViewState.copyWith(state, false, 0, title, null, CodeInputState(isCodeValid), false, 43)
            }
            14 -> {
                val state = p1 as ProcessingViewState
                val viewModel = argument as ProcessingViewModel
                // Same shape as kind 7: the captured invoice goes in, and the flags come from the
                // view model's config.
                return ProcessingViewState.copyWith(state, null, captured as InvoiceViewObject, !viewModel.config.isCompact(), viewModel.config.isSandbox(), null, 37)
            }
            15 -> {
                val value = argument as String?
                return WebViewState(value, !(value?.isEmpty() ?: true), (captured as WebViewModel).config.isSandbox())
            }
            16 -> {
                val state = p1 as SuccessViewState
                val viewModel = argument as SuccessViewModel
                val amountOverride = viewModel.amountOverride
                val sourceInvoice = captured as InvoiceViewObject
                // A non-null amount override replaces the invoice's amount text; every other
                // invoice field is copied unchanged into a new InvoiceViewObject.
                val amountText = amountOverride ?: sourceInvoice.amountText
                val invoiceId = sourceInvoice.invoiceId
                val iconUrl = sourceInvoice.iconUrl
                val paymentWays = sourceInvoice.paymentWays
                val purchaseName = sourceInvoice.purchaseName
                val loyaltyInfoState = sourceInvoice.loyaltyInfoState
                val applicationName = sourceInvoice.applicationName
                val isEnabled = sourceInvoice.isEnabled
                val updatedInvoice = InvoiceViewObject(invoiceId, applicationName, iconUrl, amountText, isEnabled, paymentWays, purchaseName, loyaltyInfoState)
                val config = viewModel.config
                return SuccessViewState.copyWith(state, updatedInvoice, !config.isCompact(), config.isSandbox(), 0, null, 24)
            }
            17 -> {
                val resultEmitter = p1 as ResultEmitter
                val provider = captured as UserProfileProvider
                val context = provider.context
                // Reports StoreNotInstalledException unless at least one of the two store package
                // names is installed. In that case it returns before any service lookup.
                if (!AppUtils.isAppInstalled(context, "ru.vk.store.qa") && !AppUtils.isAppInstalled(context, "ru.vk.store")) {
                    resultEmitter.onError(StoreNotInstalledException())
                    return unit
                }
                val intent = Intent("ru.vk.store.provider.user.RemoteUserProfileProvider")
                val services = context.packageManager.queryIntentServices(intent, 0)
                // Resolves the profile service from the services that answer the intent action. If
                // none matches, it reports ProfileServiceNotFoundException and does not bind.
                val componentName = ResolveInfoUtils.findComponentName(services)
                if (componentName == null) {
                    resultEmitter.onError(ProfileServiceNotFoundException())
                    return unit
                }
                intent.component = componentName
                // The Ref is created before the connection so that both callbacks can share it and
                // later read the connection stored into it.
                val connectionRef = Ref.ObjectRef<Any?>()
                val onConnected = ConnectionCallback(resultEmitter, provider, connectionRef, 0)
                val onDisconnected = ConnectionCallback(resultEmitter, provider, connectionRef, 1)
                val packageName = argument as String?
                val connection = ProfileServiceConnection(packageName, onConnected, onDisconnected)
                connectionRef.element = connection
                // Flag 1 is Context.BIND_AUTO_CREATE. runCatching catches an exception thrown by
                // bindService; the stored connection is then unbound and the error is passed to
                // the emitter.
                val bindResult = runCatching { context.bindService(intent, connection, 1) }
                val failure = bindResult.exceptionOrNull()
                if (failure != null) {
                    AppUtils.unbindSafely(context, connectionRef.element as ServiceConnection)
                    resultEmitter.onError(failure)
                }
                return unit
            }
            18 -> {
                val listenerHandler = p1 as CompletionListenerHandler
                val error = argument as Throwable?
                val runnable = CallbackRunnable(listenerHandler, 2, error)
                // Hands the completion callback and error to the handler's executor through the
                // dispatcher, instead of running listeners on the calling thread.
                TaskDispatcher.dispatch(listenerHandler.executor, runnable)
                return unit
            }
            19 -> {
                val taskScope = p1 as TaskScope
                val function = argument as Function1<*, *>
                // Wraps the function and task scope into a launch block and starts it in the
                // captured scope, like kind 2 but for a plain function.
                val block = TaskLaunchBlock(function, taskScope, null)
                (captured as CoroutineScope).launch(block = block as suspend CoroutineScope.() -> Unit)
                return unit
            }
            20 -> {
                (captured as HandlerDispatcher).handler.removeCallbacks(argument as ResumeRunnable)
                return unit
            }
            else -> {
                // Every other kind completes a future once a Deferred finishes; p1 is the
                // completion cause, null on success.
                val error = p1 as Throwable?
                val completer = captured as FutureCompleter
                if (error != null) {
                    // attemptedSetting is set before any attempt, whether or not a future is
                    // present or the attempt succeeds.
                    completer.attemptedSetting = true
                    val future: CompleterFuture? = completer.future
                    val completed: Boolean
                    // A cancellation cancels the delegate with interruption, while any other error
                    // is set as its exception. A missing future counts as not completed.
                    if (error is CancellationException) {
                        completed = if (future != null) future.delegate.cancel(true) else false
                    } else {
                        completed = if (future != null) future.delegate.setException(error) else false
                    }
                    // References are cleared only when this call completed the delegate; if it was
                    // already done, tag and both futures stay set.
                    if (completed) {
                        completer.tag = null
                        completer.future = null
                        completer.cancellationFuture = null
                    }
                } else {
                    // getCompleted throws unless the Deferred has already finished, so this branch
                    // must run only after completion without an error.
                    val value = (argument as Deferred<*>).getCompleted()
                    completer.attemptedSetting = true
                    val future: CompleterFuture? = completer.future
                    if (future != null && future.delegate.set(value)) {
                        completer.tag = null
                        completer.future = null
                        completer.cancellationFuture = null
                    }
                }
                return unit
            }
        }
    }
}
