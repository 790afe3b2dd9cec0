/*
 * Helpers that join list items into an ampersand-separated query string and compose a user-agent
 * line from an SDK name and the device build fields.
 */
package sdk.util

import android.os.Build
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import app.tracing.StateReducer
import java.util.Locale

/**
 * Each element is passed through StateReducer.encodeQueryPair before joining, so an empty list
 * gives an empty string.
 */
fun joinWithAmpersand(list: java.util.ArrayList<*>): String {
    return list.joinToString("&", transform = StateReducer.encodeQueryPair)
}

fun buildUserAgent(sdkName: String): String {
    val model = Build.MODEL
    val manufacturer = Build.MANUFACTURER
    // The manufacturer is prefixed only when the model does not already start with it, and the
    // check is case-sensitive. For example, maker Foo with model X1 gives "Foo X1", while model
    // "Foo X1" stays unchanged.
    val modelToUse = if (model.startsWith(manufacturer)) model else manufacturer + " " + model
    // Only a lowercase first character is changed. Titlecase is used where it differs from
    // uppercase, otherwise the US-locale uppercase form.
    val capitalizedModel = if (modelToUse.isNotEmpty() && modelToUse[0].isLowerCase()) {
        buildString {
            val firstChar = modelToUse[0]
            val titleChar = Character.toTitleCase(firstChar)
            if (titleChar != Character.toUpperCase(firstChar)) {
                append(titleChar)
            } else {
                append(modelToUse.substring(0, 1).uppercase(Locale.US))
            }
            append(modelToUse.substring(1))
        }
    } else {
        modelToUse
    }
    val release = Build.VERSION.RELEASE
    // The result has the form name/fixed-version (Model; Android release).
    return "$sdkName/5.2.0.45002146 ($capitalizedModel; Android ${release})"
}

fun findTopView(info: EditorInfo, connection: InputConnection?, signature: TextView) {
    if (connection != null && info.hintText == null) {
        // Walks up to the outermost parent view.
        var parent: ViewParent? = signature.parent
        while (parent is View) {
            parent = parent.parent
        }
    }
}
