/*
 * Gives a menu item a click listener that declines every click by returning false, so the click is
 * not consumed and the menu goes on to its other handling.
 */
package com.e1c.mobile;

import android.view.MenuItem;

/** Menu item click listener that never consumes the click.
 */
public final class NoOpItemClickListener
implements MenuItem.OnMenuItemClickListener
{
    /** Always returns false. */
    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        return false;
    }
}
