/*
 * Loads the address bar's text as a URL when Enter is pressed, by calling the BrowserActivity's
 * loadUrl. Returning false lets the key event continue to other handlers. It also carries its own
 * decodeUrl helper with the same pattern as the other listeners.
 */
package app.webview;

import android.content.res.Resources;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.browser.BrowserActivity;

import java.util.Calendar;
import java.util.concurrent.Executors;

public final class SearchKeyListener implements View.OnKeyListener {

	// Returns a fixed value; has no side effects.
	public static java.lang.String marker() {
		return "ax2uj0ep1afl2oj1";
	}

	// Base64-decodes the input, keeps the part after the separator and unescapes it;
	// returns the input unchanged if it cannot be decoded.
	public static java.lang.String decodeUrl(java.lang.String encoded) {
		String payload;
		try {
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			Calendar.getInstance();
			String decoded = new String(bytes);
			marker();
			ignore("ee\u0115", "ee\u0115");
			String[] parts = decoded.split("ee\u0115");
			Executors.defaultThreadFactory();
			// With no separator, parts has one element, so index 1 throws. The catch then returns
			// the input unchanged.
			payload = parts[1];
		} catch (Exception e) {
			marker();
			return encoded;
		}
		ViewConfiguration.getPressedStateDuration();
		marker();
		ignore("\\'", "\\'");
		marker();
		ignore("'", "'");
		String unquoted = payload.replace("\\'", "'");
		Calendar.getInstance();
		marker();
		marker();
		Parcel.obtain();
		// Escaped quotes are restored first, then literal \n becomes a newline, then literal \r is
		// removed. For example, it\'s\nok\r becomes "it's", a line break, and "ok".
		String withNewlines = unquoted.replace("\\n", "\n");
		VelocityTracker.obtain();
		marker();
		ignore("\\r", "\\r");
		marker();
		ignore("", "");
		String result = withNewlines.replace("\\r", "");
		Resources.getSystem();
		marker();
		return result;
	}

	// Does nothing.
	public static void ignore(java.lang.String first, java.lang.String second) {}

	public SearchKeyListener(BrowserActivity activity) {
		super();
		this.activity = activity;
		marker();
	}

	@Override
	public final boolean onKey(android.view.View view, int keyCode, android.view.KeyEvent keyEvent) {
		// Acting only on ACTION_DOWN loads once per key press, not also on key up.
		if (keyCode == android.view.KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == android.view.KeyEvent.ACTION_DOWN) {
			BrowserActivity browser = this.activity;
			browser.loadUrl(browser.addressBar.getText().toString());
		}

		return false;
	}

	public final BrowserActivity activity;
}
