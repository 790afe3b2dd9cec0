/*
 * Builds a controller.zoomOut script call, run in execution mode 4 with no callback.
 */
package app.map.commands;

import app.map.script.JsExecutionMode;

public final class ZoomOutCommand extends app.map.commands.ScriptCommand {
    public final boolean animated;
    public final float zoom;

    public ZoomOutCommand(float zoom, boolean animated) {
        // For zoom 2.0 and animated true the script reads controller.zoomOut(2.0, true);.
        super("controller.zoomOut(" + zoom + ", " + animated + ");", new JsExecutionMode(4), null);
        this.zoom = zoom;
        this.animated = animated;
    }
}
