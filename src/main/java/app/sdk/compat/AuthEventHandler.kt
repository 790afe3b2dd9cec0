/*
 * Turns callbacks from the auth web screen into actions on AuthFragment, choosing the action by a
 * type code fixed at construction. Code 0 switches between progress bar and web view from an
 * AuthState, code 1 saves the page's pay-token JSON and finishes the activity, and any other code
 * opens a URL outside the app.
 */
package app.sdk.compat

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import di.ServiceContainer
import org.json.JSONObject
import rustore.billing.model.UserId
import rustore.billing.model.WebAuthorizationInfo
import rustore.billing.model.WebPayToken

internal class AuthEventHandler(
    private val origin: AuthFragment,
    private val type: Int
) : (Any?) -> Unit {

    /**
     * Every code other than 0 and 1 falls to the open-page branch, so the payload there must be a
     * String.
     */
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                /*
                on event state listener
                 */
                invoke0(state = p1)
            }
            1 -> {
                /*
                on set pay token listener
                 */
                invoke1(payTokenResponse = p1)
            }
            else -> {
                /*
                on open page listener
                 */
                invoke2(url = p1)
            }
        }
    }

    private fun invoke0(state: Any?) {
        // A state that is neither DefaultProvider nor ContentState leaves both views unchanged.
        when (val authState = state as AuthState) {
            is DefaultProvider -> {
                origin.run {
                    processBar.visibility = View.VISIBLE
                    authWebView.visibility = View.GONE
                }
            }
            is ContentState -> {
                origin.run {
                    processBar.visibility = View.GONE
                    authWebView.visibility = View.VISIBLE
                    authWebView.loadUrl(authState.url)
                }
            }
        }
    }

    private fun invoke1(payTokenResponse: Any?) {
        val info = payTokenResponse as String
        // resolve the lazily created dependencies before parsing
        origin.actionModeListener.value
        ServiceContainer.getInstance().clientStoreAdapter.value
        // A missing body, jwe, ttl or url throws JSONException, so nothing is saved and the
        // activity stays open. Example: body with ttl 300 and userId 42 but no sandbox gives ttl
        // 300, sandbox false, UserId(42).
        val body = JSONObject(info).getJSONObject("body")
        // Read once when the reply arrives and stored in the token beside ttl as its reference
        // time.
        val currentTimeMillis = System.currentTimeMillis()
        val jwe = body.getString("jwe")
        val ttl = body.getInt("ttl")
        val payToken = WebPayToken(ttl, jwe, currentTimeMillis)
        val sandbox = if (body.has("sandbox")) body.getBoolean("sandbox") else false
        val backendUrl = body.getString("url")
        val userId = if (body.has("userId")) UserId(body.getLong("userId")) else null
        val authorizationInfo = WebAuthorizationInfo(payToken, sandbox, backendUrl, userId)
        ServiceContainer.getInstance().authInfoStore.value.storage.save(authorizationInfo)
        // Runs only after save returns, so the info is stored before the activity closes.
        origin.requireActivity().finish()
    }

    private fun invoke2(url: Any?) {
        var pageUrl = url as String
        origin.actionModeListener.value
        val authRouter = ServiceContainer.getInstance().authRouter.value
        if (!pageUrl.startsWith("https://")) {
            pageUrl = "https://$pageUrl"
        }
        // A failure to start the viewer, such as no app handling the URL, is logged instead of
        // thrown.
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl))
            // Lets startActivity work even when authRouter.context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            authRouter.context.startActivity(intent)
        }.exceptionOrNull()?.let {
            Log.e("AuthRouter", it.toString())
        }
    }
}
