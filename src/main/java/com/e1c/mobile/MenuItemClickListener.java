/*
 * Forwards a menu item click to the owner's menu, which performs that item's action with no
 * presenter and no flags.
 */
package com.e1c.mobile;

import android.view.MenuItem;

public final class MenuItemClickListener
	implements MenuItem.OnMenuItemClickListener
{
	public final ActionModeOwner owner;

	public MenuItemClickListener(ActionModeOwner ownwer)
	{
		owner = ownwer;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem menuitem)
	{
		return owner.menu.performItemAction(menuitem, null, 0);
	}
}
