/*
 * An abstract WebView base that subclasses extend, created only through the constructor that takes
 * a context and attributes.
 */
package ru.brisarex.geo.mapssdk.map.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

abstract class StethoWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs)
