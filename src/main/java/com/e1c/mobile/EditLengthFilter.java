/*
 * Caps the edit's text at maxLength characters, where 0 means no limit. In single-line edits it
 * also flags inserts of more than two characters that end in a newline.
 */
package com.e1c.mobile;

import android.text.InputFilter;
import android.text.Spanned;

public final class EditLengthFilter implements InputFilter {
	public int maxLength;
	public final UIEdit edit;

	public EditLengthFilter(UIEdit edit) {
		this.edit = edit;
		this.maxLength = 0;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
			int dstart, int dend) {
		if (maxLength == 0)
			return null;
		// This is the room left after removing the replaced range. For example, with maxLength 10,
		// dest length 8 and 2 characters replaced, keep is 4, so inserting "abcdef" yields "abcd".
		int keep = maxLength - (dest.length() - (dend - dstart));
		this.edit.inputPending = end - start > 2 && !this.edit.multiLine && (source.charAt(end - 1) == '\n');
		if (keep <= 0) {
			return "";
		} else if (keep >= end - start) {
			if (this.edit.inputPending) {
				return source.subSequence(start, end - 1);
			} else {
				return null; // keep original
			}
		} else {
			keep += start;
			// A surrogate pair is never split; if only a high surrogate would fit, nothing is
			// inserted.
			if (Character.isHighSurrogate(source.charAt(keep - 1))) {
				--keep;
				if (keep == start) {
					return "";
				}
			}
			return source.subSequence(start, keep);
		}
	}

}
