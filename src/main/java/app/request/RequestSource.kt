/*
 * Forwards a CameraPreview request to the PendingPermissionRequest client inside a lambda wrapped
 * by A_2.c and i.b.
 */
package app.request

import D6.i
import L3.a_2
import nb.A_2
import sb.o_2
import u0.CameraPreview
import u0.PendingPermissionRequest

class RequestSource(
    @JvmField val client: PendingPermissionRequest
) {
    fun fetch(request: CameraPreview): a_2 {

        return i.b(
            A_2.c(
                A_2.a(o_2.a)
            ) {
                client.fetch(request)
            }
        )
    }
}
