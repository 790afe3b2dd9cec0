package auth.profile

import android.content.ServiceConnection
import connections.ConnectionUtils
import app.rx.EmitterGuard
import failures.ServiceError
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import profile.UserProfile
import storage.StorageFactory

/**
 * Receives either a [UserProfile] object or a [ServiceError] object,
 * passes it on to the callback and then releases the service connection.
 */
class ProfileResultHandler(
    val callback: EmitterGuard<UserProfile>,
    val holder: StorageFactory,
    val connection: Ref.ObjectRef<ServiceConnection>,
    val kind: Int,
) : Lambda<Unit>(1), Function1<Any, Unit> {

    /**
     * Kind 0 expects a UserProfile and any other kind a ServiceError; a mismatched result throws
     * ClassCastException.
     */
    override fun invoke(result: Any) {
        when (kind) {
            0 -> {
                val userProfile = result as UserProfile
                callback.succeed(userProfile)
                // The connection is released after the callback, so the callback still runs on a
                // bound service.
                ConnectionUtils.unbind(holder.context, connection.element)
            }
            else -> {
                val error = result as ServiceError
                callback.fail(error)
                // The connection is released on failure as well, so it never stays bound after a
                // result is delivered.
                ConnectionUtils.unbind(holder.context, connection.element)
            }
        }
    }
}
