/*
 * Picks the message by kind: 1 means the container is not a FragmentContainerView, and any other
 * value means the <fragment> tag case.
 */
package app.fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment

class WrongContainerException(fragment: Fragment, @JvmField val container: ViewGroup?, kind: Int) :
  FragmentException(fragment, when (kind) {
    1 -> "Attempting to add fragment $fragment to container $container which is not a FragmentContainerView"
    else -> "Attempting to use <fragment> tag to add fragment $fragment to container $container"
  })
