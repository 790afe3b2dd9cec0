/*
 * Tests UIEdit, the engine's text field, by creating it through reflection the way native code
 * does, showing it in a root view through UIViewTest, and driving doEditSync through a helper that
 * fixes most of its arguments. Each test turns on AppHarness.record after setup, so the recorded
 * calls come only from the step under test. Assertions compare those call strings with the view's
 * own state: text, selection, focus, input type, action mode and scroller. UIViewTest.layOut runs
 * the main looper so that posted work is done before checking.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIEditTest
{
	/** UIEdit.create, private and kept for the engine, called as the engine calls it. */
	static IView create(long handle)
	{
		try
		{
			// long.class matches the primitive parameter, and setAccessible is needed because the
			// method is private.
			Method create = UIEdit.class.getDeclaredMethod("create", long.class);
			create.setAccessible(true);
			// The method is static, so the receiver is null.
			return (IView)create.invoke(null, handle);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** A field of 200 by 40 on the engine's screen. */
	static UIEdit showEdit()
	{
		// Handle 11, 200 by 40, centred at (100, 20), so the field covers (0, 0) to (200, 40) of
		// the 480 by 800 root.
		return UIViewTest.launchShowing(UIEditTest::create, 11, 200, 40, 100, 20);
	}

	/** The engine's text sync: text, maximum length (with changed), focus (with changed), input type class. */
	static void editSync(UIEdit edit, String text, boolean lengthChanged, int maxLength, boolean focusChanged, boolean focus, int typeClass, boolean password,
			boolean showSoftInput)
	{
		// Only text, lengthChanged, maxLength, focusChanged, focus, password, typeClass and
		// showSoftInput vary; all other arguments are fixed for every test.
		edit.doEditSync(false, 0, text, null, 0, false, 0, false, 0, 0, lengthChanged, maxLength, focusChanged, focus, false, false, false, false,
				null, false, false, true, password, -1, -1, -1, -1, typeClass, -1, false, 0, true, showSoftInput);
	}

	static boolean keyboardShown(UIEdit edit)
	{
		// Reads the soft keyboard's visibility from the InputMethodManager shadow.
		return shadowOf((InputMethodManager)edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	@Test
	public void engineSetsTextFocusesAndHearsTheUsersEditsAndKeys()
	{
		UIEdit edit = showEdit();
		// Started after the field is shown, so the counts below exclude the setup calls.
		AppHarness.record();
		edit.setText("hello", 5, 5);
		UIViewTest.layOut();
		assertEquals("hello", edit.getText().toString());
		assertEquals(5, edit.getSelectionStart());
		List<String> changes = AppHarness.engineCalls("UIEdit.NativePostChanges(11, ");
		String[] last = changes.get(changes.size() - 1).split(", ");
		// The fourth and fifth arguments of the last NativePostChanges hold 5 and 5, the selection
		// passed to setText.
		assertEquals("5", last[3]);
		assertEquals("5", last[4]);
		// Text set by the engine is not reported back to it as a change.
		assertTrue(AppHarness.engineCalls("UIEdit.NativeOnTextChanged(").isEmpty());

		editSync(edit, null, false, 0, true, true, -1, false, true);
		assertTrue(edit.isFocused());
		assertEquals(1, AppHarness.engineCalls("UIEdit.NativeOnFocusChanged(11, true)").size());
		assertTrue(keyboardShown(edit));
		// activeInput points at the focused field while it has focus and is null once it loses it.
		assertSame(edit, App.sActivity.activeInput);

		edit.getText().delete(4, 5);
		assertEquals("hell", edit.getText().toString());
		// Deleting one character at 4 first goes through the filter as an empty replacement of 4
		// to 5, then is reported as a change at 4 of length 1.
		assertEquals(1, AppHarness.engineCalls("UIEdit.NativeOnFilter(11, \"\", 4, 5)").size());
		assertEquals(1, AppHarness.engineCalls("UIEdit.NativeOnTextChanged(11, \"\", 4, 1)").size());
		// The engine stand-in refuses every insertion.
		edit.getText().insert(4, "x");
		assertEquals(1, AppHarness.engineCalls("UIEdit.NativeOnFilter(11, \"x\", 4, 4)").size());
		assertEquals("hell", edit.getText().toString());

		// Key code 66 in the expected call is KEYCODE_ENTER, seen before the IME gets the key.
		edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		UIViewTest.layOut();
		assertEquals(1, AppHarness.engineCalls("UIEdit.NativeOnKeyPressed(11, 0, 66, 0)").size());

		// A touch on the screen outside the field takes the focus, and so the keyboard, from it.
		((UIView)edit.getParent()).dispatchTouchEvent(UIViewTest.touch(MotionEvent.ACTION_DOWN, 300, 300));
		assertFalse(edit.isFocused());
		assertEquals(1, AppHarness.engineCalls("UIEdit.NativeOnFocusChanged(11, false)").size());
		assertNull(App.sActivity.activeInput);
	}

	@Test
	public void lengthFilterCutsWhatReachesTheEngine()
	{
		UIEdit edit = showEdit();
		edit.setText("ab", 2, 2);
		UIViewTest.layOut();
		editSync(edit, null, true, 4, false, false, -1, false, true);
		AppHarness.record();
		// With a maximum of 4 and "ab" present, room is left for 2, so "cdef" reaches the engine
		// cut to "cd".
		edit.getText().insert(2, "cdef");
		assertEquals(1, AppHarness.engineCalls("UIEdit.NativeOnFilter(11, \"cd\", 2, 2)").size());

		// A cut between the halves of a surrogate pair takes neither.
		editSync(edit, null, true, 3, false, false, -1, false, true);
		// A maximum of 3 leaves one char, and the emoji is a two-char surrogate pair, so the cut
		// would split it and the filter gets "".
		edit.getText().insert(2, "\uD83D\uDE00");
		assertEquals(1, AppHarness.engineCalls("UIEdit.NativeOnFilter(11, \"\", 2, 2)").size());

		// A paste into a one-line field loses its last line break.
		editSync(edit, null, true, 10, false, false, -1, false, true);
		edit.getText().insert(2, "xy\n");
		assertEquals(1, AppHarness.engineCalls("UIEdit.NativeOnFilter(11, \"xy\", 2, 2)").size());
		// After the cut paste, inputPending is left set.
		assertTrue(edit.inputPending);
	}

	@Test
	public void inputTypeFollowsTheEnginesContentClassAndFlags()
	{
		UIEdit edit = showEdit();
		// As the asserts show, class 3 gives an email-address text type with auto-correct, class 5
		// with password a signed number, and class 0 with password adds no-suggestions.
		editSync(edit, null, false, 0, false, false, 3, false, true);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT, edit.getInputType());
		editSync(edit, null, false, 0, false, false, 5, true, true);
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType() & InputType.TYPE_MASK_CLASS);
		assertTrue((edit.getInputType() & InputType.TYPE_NUMBER_FLAG_SIGNED) != 0);
		editSync(edit, null, false, 0, false, false, 0, true, true);
		assertTrue((edit.getInputType() & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0);

		// With the soft keyboard off, focus shows no keyboard and the text stays selectable.
		editSync(edit, null, false, 0, true, true, -1, false, false);
		assertTrue(edit.isFocused());
		assertFalse(edit.getShowSoftInputOnFocus());
		assertTrue(edit.isTextSelectable());
		assertFalse(keyboardShown(edit));
	}

	@Test
	public void selectionMenuComesFromTheEngineAndReportsTheChosenItem()
	{
		UIEdit edit = showEdit();
		edit.setText("hello world", 0, 5);
		UIViewTest.layOut();
		AppHarness.record();
		// The platform's callback adds item 99, which the next steps prove is dropped.
		ActionMode.Callback platform = new ActionMode.Callback()
		{
			public boolean onCreateActionMode(ActionMode mode, Menu menu)
			{
				menu.add(0, 99, 0, "Platform");
				return true;
			}

			public boolean onPrepareActionMode(ActionMode mode, Menu menu)
			{
				return true;
			}

			public boolean onActionItemClicked(ActionMode mode, MenuItem item)
			{
				return false;
			}

			public void onDestroyActionMode(ActionMode mode)
			{
			}
		};
		ActionMode mode = edit.startActionMode(platform, ActionMode.TYPE_FLOATING);
		assertNotNull(mode);
		// The started mode is kept as App.sActivity.actionMode until an item is chosen.
		assertSame(mode, App.sActivity.actionMode);
		assertEquals(1, AppHarness.engineCalls("UIEdit.NativeGetContextMenuItemsText(11)").size());
		// The engine stand-in gives no items, and those of the platform are dropped.
		assertEquals(0, mode.getMenu().size());

		// The toolbar stands next to the selection: from the field's left edge, as high as a line.
		Rect rect = ((ActionModeOwner)mode).contentRect;
		// For the selection 0 to 5 of "hello world", the rect starts at the field's left edge,
		// ends inside its 200 width and reaches below one line height.
		assertEquals(0, rect.left);
		assertTrue(rect.right > 0 && rect.right < 200);
		assertTrue(rect.bottom > edit.getLineHeight());

		// An item such as the engine gives, chosen: the engine hears it and the menu closes.
		mode.getMenu().add(0, 7, 0, "Copy");
		// Choosing id 7 reports it to the engine and closes the mode, which clears actionMode.
		mode.getMenu().performIdentifierAction(7, 0);
		assertEquals(1, AppHarness.engineCalls("UIEdit.NativeActionItemClicked(11, 7)").size());
		assertNull(App.sActivity.actionMode);
	}

	@Test
	public void aFastSwipeScrollsTheFieldAndCancelsTheEnginesTouch()
	{
		UIEdit edit = showEdit();
		editSync(edit, null, false, 0, false, false, 0, false, true);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 100; i++)
			text.append("word ");
		// 500 characters of text are far wider than the 200-wide field, so it can scroll
		// horizontally.
		edit.setText(text.toString(), 0, 0);
		UIViewTest.layOut();
		AppHarness.record();
		// A leftward swipe from x 190 to 10 in 50 ms: fast enough to start a fling.
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 190, 20, 0));
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 120, 20, 0));
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 40, 20, 0));
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 20, 0));

		assertEquals(1, AppHarness.engineCalls("UIView.NativeOnTouchEvent(11, 0, ").size());
		assertEquals(1, AppHarness.engineCalls("UIView.NativeOnTouchEvent(11, 3, ").size());
		// The engine gets only the down (action 0) and a cancel (action 3), two calls in all; the
		// moves and the up stay with the field.
		assertEquals(2, AppHarness.engineCalls("UIView.NativeOnTouchEvent(11, ").size());
		assertFalse(edit.scroller.isFinished());
		// The fling heads toward a larger scroll X, the way the finger pushed the text.
		assertTrue(edit.scroller.getFinalX() > edit.getScrollX());
	}
}
