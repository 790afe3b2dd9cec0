/*
 * Gathers five flags for an ActionModeDecorHelper and turns them into one show-or-hide decision
 * for its popup. Callers set the fields and then call apply. Nothing happens until enabled is
 * true, and any single blocking flag outweighs the others.
 */
package com.e1c.mobile;

import android.view.Window;

/** Holds the flags that decide whether the host's popup is shown or hidden.
 * {@link #fullscreenAllowed} starts out true, the other flags false.
 *
 * @see ActionModeDecorHelper
 */
public final class PendingFlags
{
    public boolean detached;
    public boolean suspended;
    /** While false, {@link #apply()} does nothing. */
    public boolean enabled;
    public boolean hidden;
    /** Defaults to true. */
    public boolean fullscreenAllowed = true;
    
    public final ActionModeDecorHelper host;
    
    public PendingFlags(ActionModeDecorHelper host)
    {
        this.host = host;
    }
    
    /** Shows the host's popup when no flag blocks it, otherwise hides it if it is showing. */
    public final void apply()
    {
        if (!enabled) return;
        if (suspended || hidden || detached || !fullscreenAllowed)
        {
            // Hiding touches only a popup that is showing, so calling apply again while a flag
            // still blocks does nothing more.
            if (host.popup.isShowing())
            {
                host.popup.hidden = true;
                host.popup.hideAnimation.start();
                host.popup.contentRect.setEmpty();
            }
        }
        else
        {
            // show runs only after the layout listener is attached, so the helper is already
            // listening when the popup appears.
            Window window = host.window;
            // Remove before adding so the listener is registered only once
            window.getDecorView().removeOnLayoutChangeListener(host.layoutListener);
            window.getDecorView().addOnLayoutChangeListener(host.layoutListener);
            host.show();
        }
    }
}
