/*
 * Zero-argument lambda whose kind picks its result: Unit after a call on the owner view model's
 * handler, or Glide.with for the owner's context.
 */
package ui.screens.bindings

import com.bumptech.glide.Glide
import kotlin.jvm.internal.Lambda

class ImageLoaderAction(val owner: IceServer, val kind: Int) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                com.bumptech.glide.c_2.h(owner.viewModel.handler)
                Unit
            }
            else -> Glide.with(owner.requireContext())
        }
    }
}
