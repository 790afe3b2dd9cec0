/*
 * A base runtime exception that keeps the Fragment involved, so subclasses can report it.
 */
package app.fragment

import androidx.fragment.app.Fragment

abstract class FragmentException(@JvmField val fragment: Fragment, message: String) :
  RuntimeException(message)
