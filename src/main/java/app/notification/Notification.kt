/*
 * Immutable holder of a push notification's display fields and click behaviour; each field may be
 * null.
 */
package app.notification

import android.net.Uri
import com.vk.push.common.messaging.ClickActionType

data class Notification(
    val title: String?,
    val body: String?,
    val channelId: String?,
    val imageUrl: Uri?,
    val color: String?,
    val icon: String?,
    val clickAction: String?,
    val clickActionType: ClickActionType?
)
