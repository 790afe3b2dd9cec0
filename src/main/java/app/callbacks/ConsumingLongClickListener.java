/*
 * Long-click listener that returns true for every long click and does nothing else.
 */
package app.callbacks;

import android.view.View;

public final class ConsumingLongClickListener implements View.OnLongClickListener {
    public ConsumingLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
