/*
 * Forwards a tap in the overflow panel's list to the host's menu item click listener. The tapped
 * MenuItem is looked up by position in the panel's adapter, and the tap is dropped when the host
 * has no listener set.
 */
package com.e1c.mobile;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public final class OverflowItemClickListener implements AdapterView.OnItemClickListener
{
	public final MenuItemOwner host;
	public final MenuItemOwner.OverflowPanel panel;
	
	public OverflowItemClickListener(MenuItemOwner host, MenuItemOwner.OverflowPanel panel)
	{
		this.host = host;
		this.panel = panel;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ListAdapter p = panel.getAdapter();
		MenuItem mi = (MenuItem)p.getItem(position);
		MenuItem.OnMenuItemClickListener listener = host.menuItemClickListener;
		if(null != listener)
			listener.onMenuItemClick(mi);
	}
}
