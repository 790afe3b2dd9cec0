/*
 * A two-argument function object whose invoke branches on kind, casting the bound receiver and
 * both arguments to the types that branch needs. Kind 0 computes an absence flag for a descriptor
 * element and stores it on an AbsentFieldReader. Kind 1 launches an ActivityLaunchTask in a
 * PendingPermissionRequest's scope. Any other kind binds an IconBinding into an ItemBinding row.
 */
package app.reporting

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.coroutines.CoroutineBuilders
import app.databinding.ItemBinding
import app.icons.IconBinding
import app.icons.IconClickListener
import app.icons.ScreenBinding
import app.permissions.ActivityLaunchTask
import app.permissions.PendingPermissionRequest

class FunctionAdapter : kotlin.jvm.internal.h_2, (Any?, Any?) -> Any? {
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
        this.kind = kind
    }

    override fun invoke(obj: Any?, p2: Any?): Any? {
        val unit = Unit
        return when (kind) {
            0 -> {
                val descriptor = obj as yb.g_2
                val index = (p2 as Number).toInt()
                val receiver = this.receiver as AbsentFieldReader
                // True only when j(index) is false and i(index).c() is true; for example j false
                // with c true gives true, while j true gives false whatever c returns.
                val absent = !(descriptor.j(index) || !descriptor.i(index).c())
                receiver.wasAbsent = absent
                absent
            }
            1 -> {
                val activity = obj as Activity
                val savedInstanceState = p2 as Bundle?
                val receiver = this.receiver as PendingPermissionRequest

                // The task goes into the receiver's scope with null as the second argument and 3
                // as the last, then invoke returns Unit.
                CoroutineBuilders.launch(
                    receiver.scope,
                    null,
                    ActivityLaunchTask(
                        activity,
                        receiver,
                        null
                    ),
                    3
                )
                unit
            }
            else -> {
                val iconModel = obj as IconBinding
                val bookmarkMetaData = p2 as ItemBinding
                val receiver = this.receiver as ScreenBinding

                // Each bind replaces the row's click listener, so it refers to the iconModel of
                // the latest bind.
                bookmarkMetaData.root.setOnClickListener(IconClickListener(receiver, 0, iconModel))

                val image: ImageView = bookmarkMetaData.icon
                val title: TextView = bookmarkMetaData.title
                val icons = listOf<View>(
                    image,
                    title
                )
                for (icon in icons) {
                    // Unavailable items draw both icon and title at half opacity; available ones
                    // are fully opaque.
                    icon.alpha = if (iconModel.isAvailable) 1f else 0.5f
                }
                title.text = iconModel.title

                val requestManager = receiver.requestManager.value as com.bumptech.glide.l_2
                val imageUrl = iconModel.imageUrl
                val context: Context = requestManager.b
                val glide = requestManager.a
                val requestBuilder =
                    com.bumptech.glide.j_2(glide, requestManager, Drawable::class.java, context)
                        .w(imageUrl)
                // The image request applies receiver.roundedCornersRequestOptions and targets the
                // row's icon view.
                requestBuilder.a(receiver.roundedCornersRequestOptions).v(image)
                bookmarkMetaData.marker
                    .visibility = if (iconModel.isMarked) 0 else 8
                unit
            }
        }
    }
}
