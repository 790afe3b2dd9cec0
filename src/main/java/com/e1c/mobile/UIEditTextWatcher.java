/*
 * Reports every text change to the native view, then lets the edit apply pending text once the
 * change is complete.
 */
package com.e1c.mobile;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public final class UIEditTextWatcher implements TextWatcher {
	public final UIEdit edit;

	public UIEditTextWatcher(UIEdit edit) {
		this.edit = edit;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Sends the inserted text, its start and the replaced length: replacing 2 characters at 5
		// with "xyz" sends "xyz", 5, 2.
		UIEdit.dispatchTextChanged(this.edit.nativeView,
				TextUtils.substring(s, start, start + count),
				start,
				before);
	}

	@Override
	public void afterTextChanged(Editable s) {
		edit.applyPendingText(s);
	}
}
