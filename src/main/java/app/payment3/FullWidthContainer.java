/*
 * Wraps a ViewGroup and makes it fill its parent's width.
 */
package app.payment3;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.widget.ContainerBase;

public final class FullWidthContainer extends ContainerBase {
    public final ViewGroup container;

    public FullWidthContainer(ViewGroup viewGroup) {
        super(viewGroup);
        // The values -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        viewGroup.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.container = viewGroup;
    }
}
