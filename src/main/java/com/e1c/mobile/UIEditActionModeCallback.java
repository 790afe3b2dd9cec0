/*
 * Replaces the edit's text action menu with items the native side supplies for edit.nativeView,
 * reports the chosen id back and closes the mode. Creation and destruction are also forwarded to
 * the wrapped delegate, if there is one. onGetContentRect tells the floating toolbar where the
 * selection or cursor is: it first tries the delegate's own public onGetContentRect by reflection
 * and otherwise measures the text Layout, reusing selectionPath and selectionBounds between calls.
 */
package com.e1c.mobile;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Context menu helper for the UIEdit
 */
public final class UIEditActionModeCallback implements App.IActionModeCallback2, ActionMode.Callback {
	public final android.view.ActionMode.Callback delegate;
	/**
	 * 22 dp are added below the measured selection or cursor line.
	 */
	public final int padding;
	public final RectF selectionBounds;
	public final UIEdit edit;
	public final Path selectionPath;

	public UIEditActionModeCallback(UIEdit edit, android.view.ActionMode.Callback delegate) {
		this.edit = edit;
		this.selectionPath = new Path();
		this.selectionBounds = new RectF();
		this.delegate = delegate;
		this.padding = Utils.dpToPx(edit.getContext(), 22);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		if (delegate != null) {
			delegate.onCreateActionMode(mode, menu);
		}
		// The delegate runs first, and its menu items are then discarded so only the native items
		// remain.
		menu.clear();
		String[] names = UIEdit.getContextMenuItemsText(edit.nativeView);
		if (names != null) {
			// ids is read as an array parallel to names and must hold at least as many entries;
			// each '&' is removed from the labels.
			int[] ids = UIEdit.getContextMenuItemsIds(edit.nativeView);
			for (int i = 0; i < names.length; i++) {
				menu.add(Menu.NONE, ids[i], Menu.NONE, names[i].replaceAll("&", ""))
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		UIEdit.dispatchActionItemClicked(item.getItemId(), edit.nativeView);
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (delegate != null) {
			delegate.onDestroyActionMode(mode);
		}
	}

	@Override
	public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
		if (this.edit.equals(view)) {
			boolean gotContentRect = false;
			if (delegate != null) {
				// If the sdk already has bindings for this, use this version of the method instead...
				try {
					// getMethod finds only public methods. Any failure, including an exception
					// thrown inside the delegate, falls back to the measurement below.
					Method onGetContentRect = delegate.getClass().getMethod("onGetContentRect", ActionMode.class, View.class, Rect.class);
					onGetContentRect.invoke(delegate, mode, view, outRect);
					gotContentRect = true;
				} catch (Throwable t) {
					// we couldn't find the method or there was an invocation exception... ignore method and go on.
				}
			}
			if (!gotContentRect) {
				// ...otherwise, compute the bounds of the selection or the cursor line.
				Layout layout = edit.getLayout();
				if (layout != null) {
					if (edit.getSelectionStart() != edit.getSelectionEnd()) {
						Path selection = this.selectionPath;
						selection.reset();
						layout.getSelectionPath(edit.getSelectionStart(), edit.getSelectionEnd(), selection);
						selection.computeBounds(this.selectionBounds, true);
						selectionBounds.bottom += this.padding;
					} else {
						int line = layout.getLineForOffset(edit.getSelectionStart());
						float primaryHorizontal = layout.getPrimaryHorizontal(edit.getSelectionStart());
						// The cursor case yields a zero-width rect. With a text width of 300 and
						// scrollX 0, a cursor at 120.5 gives x = 120, which is inside, so the rect
						// sits at 120; a cursor at 400.5 gives x = 400, which is at least 299, so
						// the rect is pinned at scrollX + width. Within 1 px of scrollX, the rect
						// stays at scrollX.
						float x = Math.max(0.5f, primaryHorizontal -  0.5f);
						int scrollX = edit.getScrollX();
						float left0 = x - scrollX;
						int width = edit.getWidth() - edit.getCompoundPaddingLeft() - edit.getCompoundPaddingRight();
						if (left0 >= width - 1.0f)
							scrollX += width;
						else if (Math.abs(left0) > 1.0f) {
							if (!TextUtils.isEmpty(edit.getText()) || 1048576 - scrollX > width + 1.0f || x > 1.0f)
								scrollX = (int)x;
						}
						this.selectionBounds.set(scrollX, layout.getLineTop(line), scrollX, layout.getLineTop(line + 1) + this.padding);
					}
					// Converts layout coordinates to view coordinates; floor and ceil make the
					// integer rect cover fractional edges.
					int padLeft = edit.getCompoundPaddingLeft() - edit.getScrollX(),
							padTop = edit.getExtendedPaddingTop() - edit.getScrollY();
					outRect.set((int) Math.floor(selectionBounds.left + padLeft),
							(int) Math.floor(selectionBounds.top + padTop),
							(int) Math.ceil(selectionBounds.right + padLeft),
							(int) Math.ceil(selectionBounds.bottom + padTop));
				} else {
					// Without a layout the whole view is reported, or an empty rect when view is
					// null; the branch for other views does the same.
					if (view != null) {
						outRect.set(0, 0, view.getWidth(), view.getHeight());
					} else {
						outRect.set(0, 0, 0, 0);
					}
				}
			}
		}
		else {
			if (view != null) {
				outRect.set(0, 0, view.getWidth(), view.getHeight());
			} else {
				outRect.set(0, 0, 0, 0);
			}
		}
	}
}
