/*
 * Tests the floating toolbar that App shows for the engine's context menu. showMenu puts view 2 on
 * screen, asks for labelled items with ids from 1 and an anchor rectangle, and lays out. The tests
 * check the toolbar's items and placement above the anchor, and the chosen item's id reported to
 * the engine. They also check the -1 report when Back closes the menu, items overflowing into a
 * list opened by a toggle, and the edge fades that doSync sets.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverflowMenuHelperTest
{
	/** A view of 200 by 100 on the engine's screen, whose context menu the engine shows. */
	static UIView showMenu(String... labels)
	{
		// Handle 2 is the first argument of every NativeActionItemClicked call the tests expect.
		UIView view = UIViewTest.launchShowing(UIView::create, 2, 200, 100, 160, 300);
		int[] ids = new int[labels.length];
		for (int i = 0; i < ids.length; i++)
			ids[i] = i + 1;
		AppHarness.record();
		// The rectangle is left, top, right, bottom in the view: (10, 10)-(50, 30) becomes (60,
		// 290)-(100, 310) in the window.
		view.showContextMenu(labels, ids, new int[] {10, 10, 50, 30});
		UIViewTest.layOut();
		return view;
	}

	@Test
	public void contextMenuShowsTheEnginesItemsInAToolbarAndReportsTheChosenOne()
	{
		UIView view = showMenu("Copy", "Paste");
		App app = App.sActivity;
		assertNotNull(app.actionMode);
		// App and the view that asked for the menu hold the same action mode.
		assertSame(app.actionMode, view.actionMode);
		MenuItemOwner toolbar = app.actionModeHelper.overflowController;
		assertTrue(toolbar.popupWindow.isShowing());
		assertEquals(2, toolbar.mainPanel.getChildCount());
		assertEquals("Copy", ((Button)toolbar.mainPanel.getChildAt(0)).getText().toString());
		// A null size means nothing overflowed, so no overflow list was measured.
		assertNull(toolbar.overflowPanelSize);
		// The toolbar stands above the engine's rectangle (60, 290)-(100, 310) in the window.
		assertTrue(toolbar.popupPosition.y + toolbar.popupWindow.getHeight() <= 290);

		// Clicking the second button reports id 2 exactly once and ends the action mode in both
		// places; the popup hides only after the next layout pass.
		toolbar.mainPanel.getChildAt(1).performClick();
		assertEquals(1, AppHarness.engineCalls("UIView.NativeActionItemClicked(2, 2)").size());
		assertEquals(1, AppHarness.engineCalls("UIView.NativeActionItemClicked(").size());
		assertNull(app.actionMode);
		assertNull(view.actionMode);
		UIViewTest.layOut();
		assertFalse(toolbar.popupWindow.isShowing());
	}

	@Test
	public void closingTheMenuWithoutAChoiceTellsTheEngineSo()
	{
		showMenu("Copy");
		// Back closes the menu and reports -1 for no choice, and it is used up there: the engine
		// gets no back event.
		App.sActivity.onBackPressed();
		assertEquals(1, AppHarness.engineCalls("UIView.NativeActionItemClicked(2, -1)").size());
		assertNull(App.sActivity.actionMode);
		assertTrue(AppHarness.engineCalls("App.NativeOnBack(").isEmpty());
	}

	@Test
	public void itemsThatDoNotFitGoToTheOverflowListThatTheToggleOpens()
	{
		String[] labels = new String[7];
		for (int i = 0; i < labels.length; i++)
			labels[i] = "Action " + (i + 1) + " with a label that is long";
		showMenu(labels);
		MenuItemOwner toolbar = App.sActivity.actionModeHelper.overflowController;
		int shown = toolbar.mainPanel.getChildCount();
		assertTrue(shown > 0 && shown < 7);
		MenuItemAdapter list = (MenuItemAdapter)toolbar.overflowPanel.getAdapter();
		assertEquals(7 - shown, list.getCount());
		assertEquals(labels[6], ((MenuItem)list.getItem(list.getCount() - 1)).getTitle());
		TextView row = (TextView)list.getView(list.getCount() - 1, null, toolbar.overflowPanel);
		assertEquals(labels[6], row.getText().toString());
		// Overflow rows take the measured panel width as their minimum width.
		assertEquals(toolbar.overflowPanelSize.width, row.getMinimumWidth());
		// The toggle is the third child of the content container.
		assertSame(toolbar.overflowButton, toolbar.contentContainer.getChildAt(2));

		assertEquals(View.INVISIBLE, toolbar.overflowPanel.getVisibility());
		// The toggle opens the list and switches its drawable; after layout the list is visible
		// and the main panel is hidden.
		toolbar.overflowButton.performClick();
		assertTrue(toolbar.overflowOpen);
		assertSame(toolbar.openDrawable, toolbar.overflowButton.getDrawable());
		UIViewTest.layOut();
		assertTrue(toolbar.overflowButton.isEnabled());
		assertEquals(View.VISIBLE, toolbar.overflowPanel.getVisibility());
		assertEquals(View.INVISIBLE, toolbar.mainPanel.getVisibility());

		// Clicking the last overflow row reports item 7.
		toolbar.overflowPanel.performItemClick(null, list.getCount() - 1, 0);
		assertEquals(1, AppHarness.engineCalls("UIView.NativeActionItemClicked(2, 7)").size());
	}

	@Test
	public void edgesOfAViewFadeByTheGradientThatTheEngineSets()
	{
		AppHarness.launch();
		UIView view = (UIView)UIView.create(2);
		UIView content = (UIView)UIView.create(3);
		UIViewTest.sync(view, 200, 20, 100, 10, Color.TRANSPARENT, 1);
		// The blue content lies under a transparent parent, so the fades act on the child's
		// pixels.
		UIViewTest.sync(content, 200, 20, 100, 10, Color.BLUE, 1);
		view.doSyncChildren(new IView[] {content});
		UIViewTest.showRoot(view);
		// The fades go from the edge to 0.1 of the width on the left, 200 × 0.1 = 20 px, and from
		// 0.8 of the width to the edge on the right, 200 − 160 = 40 px.
		view.doSync(false, false, false, false, false, 0, 0, false, 0, false, 0, false, 0, 0, 0, 0, false, 0, 0,
				false, 0, false, 1, 1, false, 1, true, true, 0.1f, 0, 0.8f, 0, false, null, null,
				false, 0, 0, 0, 0, 0, false, 0, 0, 0, 0, false, 0, false, false, false, 0, 0, 0, 0, false, false, false, 0);
		assertEquals(20, view.leftFadeWidth);
		assertEquals(40, view.rightFadeWidth);

		// Drawn, each edge is masked by its gradient, from transparent at the edge to opaque inside.
		view.draw(new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)));
		assertEquals(new Rect(0, 0, 20, 20), view.leftRect);
		assertEquals(new Rect(160, 0, 200, 20), view.rightRect);
		assertTrue(view.leftPaint.getShader() instanceof LinearGradient);
		assertTrue(view.rightPaint.getShader() instanceof LinearGradient);
		// Drawing clears the dirty flags.
		assertEquals(0, view.dirtyFlags);

		// The flag before 0.1f is now false, which turns the fades off: the widths drop to 0 and
		// the paints are released.
		view.doSync(false, false, false, false, false, 0, 0, false, 0, false, 0, false, 0, 0, 0, 0, false, 0, 0,
				false, 0, false, 1, 1, false, 1, true, false, 0.1f, 0, 0.8f, 0, false, null, null,
				false, 0, 0, 0, 0, 0, false, 0, 0, 0, 0, false, 0, false, false, false, 0, 0, 0, 0, false, false, false, 0);
		assertEquals(0, view.leftFadeWidth);
		assertNull(view.leftPaint);
	}
}
