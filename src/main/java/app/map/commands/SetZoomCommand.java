/*
 * Builds a controller.setZoom script call from a zoom level and animation flag, run in execution
 * mode 2 with no callback.
 */
package app.map.commands;

import app.map.script.JsExecutionMode;

public final class SetZoomCommand extends app.map.commands.ScriptCommand {
    public final boolean animated;
    public final float zoom;

    public SetZoomCommand(float zoom, boolean animated) {
        // For zoom 3.5 and animated true the script reads controller.setZoom(3.5, true);.
        super("controller.setZoom(" + zoom + ", " + animated + ");", new JsExecutionMode(2), null);
        this.zoom = zoom;
        this.animated = animated;
    }
}
