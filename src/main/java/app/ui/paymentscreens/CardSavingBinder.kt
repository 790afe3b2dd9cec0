/*
 * Builds the card-saving screen's binding from an inflated root view by looking up each required
 * child by ID. Every lookup is nested inside the previous one, so the first absent view stops the
 * chain. A failed lookup records its ID in missingId, and control falls through to a single
 * NullPointerException naming that resource. The companion INSTANCE lets this be passed anywhere a
 * (View) -> binding function is expected.
 */
package app.ui.paymentscreens

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.CardSavingAdditionalBinding
import app.databinding.CardSavingTitleBinding
import app.databinding.WelritecNativeFragmentCardSavingBinding
import app.view.ViewFinder
import com.obvator.welritec.paylibnative.ui.common.view.WelritecButton
import kotlin.jvm.internal.FunctionReferenceImpl

class CardSavingBinder(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags),
    Function1<View, WelritecNativeFragmentCardSavingBinding> {

    /**
     * The root must itself be a ConstraintLayout, because it is cast to one when the binding is
     * built. Any other root throws ClassCastException, even after all lookups succeed.
     */
    override fun invoke(p0: View): WelritecNativeFragmentCardSavingBinding {
        // Each fallback branch overwrites this ID. An inner failure makes the enclosing let return
        // Unit, so the outer fallbacks never run and the value ends as the innermost missing ID.
        var missingId: Int = R.id.content
        ViewFinder.findChild<View>(p0, R.id.content)?.let { content ->
            val title = CardSavingTitleBinding.bind(content)
            ViewFinder.findChild<WelritecButton>(p0, R.id.navigation_button)?.let { navigationButton ->
                ViewFinder.findChild<WelritecButton>(p0, R.id.compose_button)?.let { composeButton ->
                    ViewFinder.findChild<ConstraintLayout>(p0, R.id.compose_container)?.let { composeContainer ->
                        ViewFinder.findChild<View>(p0, R.id.compose_loading)?.let { composeLoading ->
                            val additional = CardSavingAdditionalBinding.bind(composeLoading)
                            ViewFinder.findChild<TextView>(p0, R.id.compose_loading_message)?.let { composeLoadingMessage ->
                                ViewFinder.findChild<TextView>(p0, R.id.compose_error_message)?.let { composeErrorMessage ->
                                    return WelritecNativeFragmentCardSavingBinding(
                                        p0 as ConstraintLayout,
                                        title,
                                        navigationButton,
                                        composeButton,
                                        composeContainer,
                                        additional
                                    )
                                } ?: run { missingId = R.id.compose_error_message }
                            } ?: run { missingId = R.id.compose_loading_message }
                        } ?: run { missingId = R.id.compose_loading }
                    } ?: run { missingId = R.id.compose_container }
                } ?: run { missingId = R.id.compose_button }
            } ?: run { missingId = R.id.navigation_button }
        } ?: run { missingId = R.id.content }
        // Reached only when some lookup returned null, since success returns from inside the
        // chain. Example: content and navigation_button are found but compose_button is absent, so
        // the message ends with the resource name of compose_button.
        throw NullPointerException("Missing required view with ID: ".plus(p0.resources.getResourceName(missingId)))
    }

    companion object {
        @JvmField
        val INSTANCE = CardSavingBinder(
            1,
            WelritecNativeFragmentCardSavingBinding::class.java,
            "bind",
            "bind(Landroid/view/View;)Lcom/obvator/welritec/paylibnative/ui/databinding/WelritecNativeFragmentCardSavingBinding;",
            0
        )
    }
}
