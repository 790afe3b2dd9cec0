/*
 * Keeps the binding class's bind function as a value that callers can invoke later.
 */
package app.deeplink

import com.obvator.welritec.paylibnative.ui.databinding.WelritecNativeFragmentDeeplinkResultBinding

class DeeplinkResultBinder {

    companion object {

        val BINDER = WelritecNativeFragmentDeeplinkResultBinding::bind
    }
}
