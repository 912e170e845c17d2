/*
 * Dialog click listener that passes its stored message and link to DialogUtil.showInputDialog on
 * the given activity. It also holds a Base64 text decoder that splits the decoded text on a fixed
 * separator, keeps the second part, and unescapes the \\', \\n and \\r sequences in it.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Base64;

import app.browser.BrowserActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
	public UpdateClickListener(BrowserActivity context, String message, String link) {
		this.context = context;
		this.message = message;
		this.link = link;
		filler();
	}

	public final BrowserActivity context;
	public final String message;
	public final String link;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Ignores dialog and which, so every button wired to this listener behaves the same.
		DialogUtil.showInputDialog(context, message, link);
		filler();
	}

	public static String filler() {
		return("yx442va8b1p14hao81bj95mlte42g");
	}

	// Decodes Base64 text, takes its second part and unescapes it; returns the input if decoding fails
	public static String decodeEncodedText(String encodedText) {
		String decodedText;
		try {
			Locale.getDefault();
			final byte[] encodedTextInByteFormat = Base64.decode(encodedText, Base64.DEFAULT);
			final String absoluteText = new String(encodedTextInByteFormat);
			filler();
			ignore("\ue7c8b\u0101", "\ue7c8b\u0101");
			// For example, with separator X, decoded text "aXb" splits into ["a","b"] and "b" is
			// kept; the bytes are read with the platform default charset.
			String[] relativeTextArray = absoluteText.split("\ue7c8b\u0101");
			SystemClock.elapsedRealtime();
			// Fewer than two parts throws, and the catch returns the input as given.
			decodedText = relativeTextArray[1];
		} catch (Exception e) {
			filler();
			return encodedText;
		}
		Collections.emptySet();
		filler();
		Collections.emptySet();
		filler();
		ignore("'", "'");
		// Order matters: \\' becomes ', then a literal \\n becomes a newline, then \\r is dropped;
		// for example, it\\'s\\r\\nok becomes it's, a newline, and ok.
		final String textWithApostrophes = decodedText.replace("\\'", "'");
		Calendar.getInstance();
		filler();
		Locale.getDefault();
		filler();
		ignore("\n", "\n");
		final String textWithNewLines = textWithApostrophes.replace("\\n", "\n");
		filler();
		ignore("\\r", "\\r");
		filler();
		ignore("", "");
		final String textWithoutSlashRs = textWithNewLines.replace("\\r", "");
		filler();
		return(textWithoutSlashRs);
	}

	public static void ignore(String first, String second) {}
}
