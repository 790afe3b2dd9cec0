/*
 * Connects a zoom control layout to the map's event stream and gives its buttons a night-mode
 * look. When inflation finishes, it finds the zoom-in and zoom-out buttons, attaches click
 * listeners and swaps their drawables in night mode. When attached to a window, it creates a
 * MapEventHandler, links it to the root view's map delegate and to this view, and subscribes it to
 * map events. Detaching unsubscribes the handler and clears both references.
 */
package ru.pelraro.maps.sdk.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageButton
import app.watermark.ZoomClickListener
import mapview.MapViewDelegate
import ru.pelraro.maps.sdk.R
import zoom.MapEventHandler

class ZoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Non-null only between attach and detach, while the handler is subscribed to the map
     * delegate.
     */
    @JvmField
    var presenter: MapEventHandler? = null

    @JvmField
    var zoomInButton: View? = null
    @JvmField
    var zoomOutButton: View? = null

    companion object {
        const val DEFAULT_ID = 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The search starts at the root view, so the window's hierarchy must contain a MapView
        // with this id or the cast below throws.
        val mapContainer = rootView.findViewById<ViewGroup>(DEFAULT_ID)

        (mapContainer as MapView).depsContainer
        val handler = MapEventHandler()
        presenter = handler
        // The map view's first child is the map delegate that emits map events
        val mapDelegate = mapContainer.getChildAt(0) as MapViewDelegate
        handler.mapDelegate = mapDelegate
        handler.zoomView = this
        // Detach removes a new bound reference to the same handler method, which Kotlin treats as
        // equal to this one.
        mapDelegate.subscribe(handler::onMapEvent)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val handler = presenter
        // Guards a detach that was not preceded by an attach.
        if (handler != null) {
            handler.mapDelegate?.unsubscribe(handler::onMapEvent)
            handler.mapDelegate = null
        }
        presenter = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        zoomInButton = findViewById<View>(R.id.zoom_in_btn).apply {
            // The same listener class serves both buttons, told apart by 0 here and 1 below.
            setOnClickListener(ZoomClickListener(this@ZoomView, 0))
            // Only night mode changes anything here, and the cast requires this view to be an
            // AppCompatImageButton.
            if ((this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                setBackgroundResource(R.drawable.zoom_in_background_night)
                (this as AppCompatImageButton).setImageResource(R.drawable.zoom_in_icon_night)
            }
        }

        zoomOutButton = findViewById<View>(R.id.zoom_out_btn).apply {
            setOnClickListener(ZoomClickListener(this@ZoomView, 1))
            if ((this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                setBackgroundResource(R.drawable.zoom_out_background_night)
                (this as AppCompatImageButton).setImageResource(R.drawable.zoom_out_icon_night)
            }
        }
    }
}
