/*
 * Connects native callers to Android's clipboard through App.sActivity. Readers return a primary
 * clip only when its description lists the requested MIME type, then take the first item that has
 * text, HTML or a URI. Every writer goes through writeClip. It always also declares text/plain,
 * and it stores date and numeric values in a content URI whose last path segment is the value,
 * which getDate and getNumeric read back. hasType maps integer codes to MIME checks.
 * setClipboardListener keeps at most one PrimaryClipListener, held in the static listener field.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.Html;
import android.util.Log;

import androidx.annotation.Keep;

import compat.ClipExtras;

class Clipboard {
	public static PrimaryClipListener listener;

	/**
	 * Returns null when there is no activity, no clipboard service, no primary clip, or the clip
	 * does not list the requested type.
	 */
	public static ClipData getClip(String type) {
		if(App.sActivity != null) {
			ClipboardManager clipboard = (ClipboardManager) App.sActivity.getSystemService(Context.CLIPBOARD_SERVICE);

			if(clipboard != null){
				boolean hasClip = clipboard.hasPrimaryClip();
				if (hasClip && clipboard.getPrimaryClipDescription().hasMimeType(type)) {
					return clipboard.getPrimaryClip();
				}
			}
		}

		return null;
	}

	public static void writeClip(Activity activity, String label, String name, String data, String type, String htmlText, boolean preventCopyToCloud) {
		if(activity != null) {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

			if(clipboard != null){
				// text/plain is always declared, so clips written here also match getPlainText's
				// lookup and can be pasted elsewhere as plain text.
				String[] mimeTypes = type != null ? new String[]{type, ClipDescription.MIMETYPE_TEXT_PLAIN} : new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
				Uri extraUri = name != null ? Uri.parse("content://" + type + "/" + name) : null;

				ClipData.Item item;
				// The type check ignores case. An HTML item carries both the plain text and the
				// markup.
				if(type != null && "text/html".compareToIgnoreCase(type) == 0){
					item = new ClipData.Item(data, htmlText, null, extraUri);
				} else if(extraUri != null) {
					item = new ClipData.Item(data, null, extraUri);
				} else {
					item = new ClipData.Item(data);
				}

				ClipData clipData = new ClipData(label, mimeTypes, item);
				// The cloud-copy marker is set only on Android 13 and later, through description
				// extras filled by the compat helper.
				if(preventCopyToCloud && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					PersistableBundle bundle = new PersistableBundle();
					ClipExtras.preventCloudCopy(bundle);

					ClipDescription description = clipData.getDescription();
					description.setExtras(bundle);
				}

				clipboard.setPrimaryClip(clipData);
			}
		}
	}

	@Keep
	public static boolean hasType(int type) {
		if(App.sActivity != null) {
			ClipboardManager clipboard = (ClipboardManager) App.sActivity.getSystemService(Context.CLIPBOARD_SERVICE);

			if(clipboard != null) {
				boolean hasClip = clipboard.hasPrimaryClip();

				if (hasClip) {
					ClipDescription description = clipboard.getPrimaryClipDescription();

					if(type == 0) {
						return description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML);
					}

					if(type == 1) {
						return description.hasMimeType("com.e1c.mobile/date");
					}

					if(type == 2) {
						return description.hasMimeType("com.e1c.mobile/numeric");
					}

					if(type == 4) {
						return description.hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST);
					}

					if(type == 5) {
						return description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML);
					}
				}
			}
		}

		return false;
	}

	@Keep
	public static void setClipboardListener(boolean on) {
		ClipboardManager clipboard = (ClipboardManager) App.sActivity.getSystemService(Context.CLIPBOARD_SERVICE);

		if(on){
			if(listener == null) {
				listener = new PrimaryClipListener();
				clipboard.addPrimaryClipChangedListener(listener);
			}
		} else {
			if(listener != null){
				clipboard.removePrimaryClipChangedListener(listener);
				listener = null;
			}
		}
	}

	@Keep
	public static String getPlainText() {
		ClipData clip = getClip(ClipDescription.MIMETYPE_TEXT_PLAIN);

		if(clip != null){
			int count = clip.getItemCount();

			for(int i = 0; i < count; i++){
				CharSequence text = clip.getItemAt(i).getText();

				if(text != null) {
					return text.toString();
				}
			}
		}

		// This runs when no plain-text item was found or the clip did not declare text/plain.
		String html = getHtml();
		if (html != null) {
			try {
				CharSequence plain = Html.fromHtml(html);
				if (plain != null) {
					return plain.toString();
				}
			} catch (RuntimeException e) {
				// ignore
			}
		}

		return null;
	}

	@Keep
	public static String getRTF() {
		ClipData clip = getClip("text/rtf");

		if(clip != null){
			int count = clip.getItemCount();

			for(int i = 0; i < count; i++){
				CharSequence text = clip.getItemAt(i).getText();

				if(text != null) {
					return text.toString();
				}
			}
		}

		return null;
	}

	@Keep
	public static String getHtml() {
		ClipData clip = getClip(ClipDescription.MIMETYPE_TEXT_HTML);

		if(clip != null){
			int count = clip.getItemCount();

			for(int i = 0; i < count; i++){
				String html = clip.getItemAt(i).getHtmlText();
				if (html != null) {
					return html;
				}
			}
		}

		return null;
	}

	@Keep
	public static void setPlainText(String text, boolean preventCopyToCloud) {
		writeClip(App.sActivity, "text", null, text, null, null, preventCopyToCloud);
	}

	@Keep
	public static void setRTF(String text, boolean preventCopyToCloud) {
		writeClip(App.sActivity, "text", null, text, "text/rtf", null, preventCopyToCloud);
	}

	@Keep
	public static void setHtmlText(String htmlText, String plainText, boolean preventCopyToCloud) {
		writeClip(App.sActivity, "html", null, plainText, ClipDescription.MIMETYPE_TEXT_HTML, htmlText, preventCopyToCloud);
	}

	@Keep
	public static String getFiles() {
		ClipData clip = getClip(ClipDescription.MIMETYPE_TEXT_URILIST);

		String result = null;

		if(clip != null){
			Log.d("1C", "clip.getItemCount()" + clip.getItemCount());
			int count = clip.getItemCount();

			for(int i = 0; i < count; i++){
				ClipData.Item item = clip.getItemAt(i);

				Log.d("1C", "item " + item);

				Uri uri = item.getUri();

				if(uri != null){
					String text = uri.toString();

					if(result != null){
						result = result.concat(";").concat(text);
					} else {
						result = text;
					}
				} else {
					CharSequence text = item.getText();

					if(text != null){
						if(result != null){
							result = result.concat(";").concat(text.toString());
						} else {
							result = text.toString();
						}
					}
				}
			}

			if(result != null){
				Log.d("1C", "result=" + result);
				return result;
			}
		}

		return null;
	}

	@Keep
	public static String getDate() {
		ClipData clip = getClip("com.e1c.mobile/date");

		if(clip != null){
			int count = clip.getItemCount();

			for(int i = 0; i < count; i++){
				ClipData.Item item = clip.getItemAt(i);

				Uri uri = item.getUri();

				if(uri != null){
					return uri.getLastPathSegment();
				}
			}
		}

		return null;
	}

	@Keep
	public static String getNumeric() {
		ClipData clip = getClip("com.e1c.mobile/numeric");

		if(clip != null){
			int count = clip.getItemCount();

			for(int i = 0; i < count; i++){
				ClipData.Item item = clip.getItemAt(i);

				Uri uri = item.getUri();

				if(uri != null){
					return uri.getLastPathSegment();
				}
			}
		}

		return null;
	}

	@Keep
	public static void setDate(String isoDateTime, String text, boolean preventCopyToCloud) {
		writeClip(App.sActivity, "date", isoDateTime, text, "com.e1c.mobile/date", null, preventCopyToCloud);
	}

	@Keep
	public static void setNumeric(String number, String text, boolean preventCopyToCloud) {
		writeClip(App.sActivity, "numeric", number, text, "com.e1c.mobile/numeric", null, preventCopyToCloud);
	}

	public static native void NativeOnClipboardChange();
}
