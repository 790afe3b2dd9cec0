/*
 * Writes raw bytes into an attachments folder under the exchange directory and opens an email
 * composer with addresses, subject, a plain or HTML body and attachment files.
 * createFileFromBinaryData returns the absolute path of the file it wrote, or null on failure.
 * sendEmail accepts such paths in its attachments array and turns them into content URIs.
 */
package com.e1c.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.webkit.MimeTypeMap;

import androidx.annotation.Keep;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import androidx.core.text.HtmlCompat;

class MailToolsImpl {

	@Keep
	public static String createFileFromBinaryData(byte [] data, String fileName, String mimeType) {
		try {
			String attachDir = Utils.getExchangeDirectory() + "/attachments/";
			new File(attachDir).mkdirs();
			if (fileName == null || fileName.isEmpty()) {
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String ext = mime.getExtensionFromMimeType(mimeType);
				// With no name given, the current time in milliseconds becomes the name, plus the
				// extension that MimeTypeMap maps mimeType to; for "image/png" that is a string of
				// digits followed by ".png".
				fileName = "" + (new Date()).getTime();
				if (ext != null && !ext.isEmpty()) {
					fileName += "." + ext;
				} // else without extension
			}
			String filePath = attachDir + fileName;
			File outFile = new File(filePath);
			// Canonical paths resolve ".." segments, so a fileName such as "../x" lands outside
			// attachDir and the method returns null without writing.
			String basePath = new File(attachDir).getCanonicalPath() + File.separator;
			if (!outFile.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
			// An existing file is overwritten; if it is absent and cannot be created, nothing is
			// written and null is returned.
			if (outFile.exists() ||
				outFile.createNewFile()) {
				FileOutputStream fos = new FileOutputStream(outFile);
				fos.write(data);
				fos.close();
				return outFile.getAbsolutePath();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Keep
	public static void sendEmail(
	   String[] to, String[] cc, String[] bcc,
	   String subject, String text, String htmlText, String[] attachments,
	   String title
	) {
		Intent emailIntent = null;
		// attachments must be non-null. Null, missing or unreadable entries are skipped, so
		// ACTION_SEND_MULTIPLE can carry an empty stream list.
		if (attachments.length > 0) {
			ArrayList<Uri> uris = new ArrayList<>();
			emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			int length = attachments.length;
			for (int i = 0; i < length; i++) {
				String attachment = attachments [i];
				if (attachment != null) {
					File outFile = new File(attachment);
					if (outFile.exists() && outFile.canRead()) {
						uris.add(ExFileProvider.toContentUri(App.sActivity, outFile.getAbsolutePath()));
					}
				}
			}
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		else
			emailIntent = new Intent(Intent.ACTION_SEND);
		// Lets the receiving mail app read the content URIs built above.
		emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// From API 23 the mailto: selector limits the choice to mail apps; older versions narrow
		// it by the message/rfc822 type instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
		}
		else {
			emailIntent.setType("message/rfc822");
		}
		emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
		emailIntent.putExtra(Intent.EXTRA_CC, cc);
		emailIntent.putExtra(Intent.EXTRA_BCC, bcc);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		CharSequence t;
		// text must be non-null. When it is empty, htmlText is rendered to styled text for the
		// body and must then be non-null.
		if (text.isEmpty()) {
			// To show rich text
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				t = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY);
			}
			else {
				@SuppressWarnings("deprecation")
				Spanned s = Html.fromHtml(htmlText);
				t = s;
			}
		}
		else
			t = text;
		if (t.length() > 0)
			emailIntent.putExtra(Intent.EXTRA_TEXT, t);
		// The raw HTML is also attached alongside the rendered text, for apps that read
		// EXTRA_HTML_TEXT.
		if (htmlText != null && htmlText.length() > 0)
			emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, htmlText);
		Intent i;
		// A titled chooser is shown only from API 33; earlier versions start the intent directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			i = Intent.createChooser(emailIntent, title);
		else
			i = emailIntent;
		App.startActivityOrDefer(i, true, 0);

	}
}
