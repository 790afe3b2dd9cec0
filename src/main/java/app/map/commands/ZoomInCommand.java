/*
 * Builds a controller.zoomIn script call, run in execution mode 3 with no callback.
 */
package app.map.commands;

import app.map.script.JsExecutionMode;

public final class ZoomInCommand extends app.map.commands.ScriptCommand {
    public final boolean animated;
    public final float zoom;

    public ZoomInCommand(float zoom, boolean animated) {
        // For zoom 1.0 and animated false the script reads controller.zoomIn(1.0, false);.
        super("controller.zoomIn(" + zoom + ", " + animated + ");", new JsExecutionMode(3), null);
        this.zoom = zoom;
        this.animated = animated;
    }
}
