/*
 * Supplies the rows of the overflow menu list. Each row is built by the host's itemViewFactory at
 * the overflow panel's width. Two view types keep icon-only items and titled items from being
 * recycled into each other's layouts.
 */
package com.e1c.mobile;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import R.OverflowSpacing;

public final class MenuItemAdapter extends ArrayAdapter
{
	public final MenuItemOwner host;
	
	public MenuItemAdapter(MenuItemOwner host, App ctx)
	{
		super(ctx, 0);
		this.host = host;
	}
	
	@Override
	public final int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public final int getItemViewType(int position)
	{
		MenuItem item = (MenuItem)getItem(position);
		// Type 1 marks icon-only items and 0 marks the rest, so the value must stay below the
		// count of 2.
		return OverflowMenuHelper.isIconOnly(item) ? 1 : 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		MenuItemOwner host = this.host;
		CertificateChainValidator helper = host.itemViewFactory;
		MenuItem item = (MenuItem)getItem(position);
		View resolved = view;
		OverflowSpacing spacing = host.overflowPanelSize;
		int itemWidth = spacing.width;
		// The recycled view is handed to the factory together with the width, and the factory
		// method is picked by the same icon-only test used for the view type.
		return OverflowMenuHelper.isIconOnly(item) ? helper.createIconView(item, itemWidth, resolved) : helper.createTitleView(item, itemWidth, resolved);
	}
}
