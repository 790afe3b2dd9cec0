/*
 * A no-argument function object whose invoke behaviour is chosen by kind and applied to the bound
 * receiver, cast to the type that kind expects. Kinds 0 and 1 return a DescriptorLookup.create
 * result, kind 2 runs back navigation for a ResourceHost, and the remaining kinds call one method
 * on the receiver and return Unit.
 */
package app.reporting

import androidx.activity.I_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.S_2
import androidx.fragment.app.T_2

import app.sheets.ResourceHost
import app.sheets.SheetFragment
import com.obvator.welritec.paylibnative.ui.common.view.WelritecButton

class ActionAdapter : kotlin.jvm.internal.h_2, () -> Any? {
    @JvmField
    val kind: Int

    constructor(
        arity: Int,
        boundReceiver: Any?,
        owner: Class<*>?,
        name: String?,
        signature: String?,
        flags: Int,
        kind: Int
    ) : super(arity, boundReceiver, owner, name, signature, flags) {
        // kind is fixed at construction; a receiver of the wrong type for that kind makes the cast
        // in invoke fail.
        this.kind = kind
    }

    override fun invoke(): Any? {
        val unit = Unit
        return when (kind) {
            0 -> {
                DescriptorLookup.create(this.receiver as yb.g_2)
            }
            1 -> {
                DescriptorLookup.create(this.receiver as yb.g_2)
            }
            2 -> {
                val host = this.receiver as ResourceHost
                // An open sheet that is a SheetFragment takes the back action itself, so the
                // parent manager is left alone.
                if (host.isSheetShown) {
                    val f: Fragment? = host.childFragmentManager.A(2131362173)
                    if (f is SheetFragment) {
                        f.handleBack()
                        return unit
                    }
                }
                host.getController()

                // An IllegalStateException from the parent manager is swallowed, so kind 2 still
                // returns Unit.
                try {
                    val parentFragmentManager: T_2 = host.parentFragmentManager
                    parentFragmentManager.v(S_2(parentFragmentManager, -1, 0), false)
                } catch (e: IllegalStateException) {
                }
                unit
            }
            3 -> {
                (this.receiver as I_2).e()
                unit
            }
            4 -> {
                (this.receiver as I_2).e()
                unit
            }
            else -> {
                (this.receiver as WelritecButton).o()
                unit
            }
        }
    }
}
