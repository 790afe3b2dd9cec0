/*
 * A fun interface, so a Kotlin lambda taking the clicked View implements it.
 */
package app.click

import android.view.View

/**
 * What a click does once DebouncedClickListener lets it through.
 */
fun interface ClickAction {
    fun onClick(view: View)
}
