/*
 * Bridges a MenuBuilder item selection to the action-mode callback held by the owner, passing the
 * owner itself as the mode; menu mode changes are ignored.
 */
package com.e1c.mobile;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public final class MenuActionListener implements MenuBuilder.Callback
{
	public final ActionModeOwner owner;

	public MenuActionListener(ActionModeOwner ownwr)
	{
		owner = ownwr;
	}

	@Override
	public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item)
	{
		return owner.callbackWrapper.callback.onActionItemClicked(owner, item);
	}

	@Override
	public final void onMenuModeChange(MenuBuilder menu)
	{
	}
}
