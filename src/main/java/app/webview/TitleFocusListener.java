/*
 * Reacts to focus changes, with behaviour chosen by mode. In mode 0 the view is a BrowserActivity.
 * Gaining focus clears the address bar when the active web view has a URL. Losing focus shows the
 * page title, shortened if long, and hides the soft keyboard. In every other mode the view is a
 * SearchView, and the change is forwarded to its query-text focus listener. The static decodeUrl
 * splits on its own separator, then unescapes quotes, newlines and carriage returns.
 */
package app.webview;

import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.SearchView;

import app.browser.StringDecoder;
import app.browser.BrowserActivity;
import app.browser.view.DecodingWebView;

import java.util.Collections;
import java.util.Locale;

public final class TitleFocusListener implements android.view.View.OnFocusChangeListener {

	public TitleFocusListener(android.view.KeyEvent.Callback view, int mode) {
		this.mode = mode;
		this.view = view;
		marker();
	}

	// Returns a fixed value; has no side effects.
	public static java.lang.String marker() {
		return "wr24y4du38txmphybrjvzsy1pqyvwyccxp1";
	}

	@Override
	public final void onFocusChange(android.view.View view, boolean hasFocus) {
		switch (this.mode) {
			case 0:
				// The active web view is x5WebView when currentContainer is a DecodingWebView,
				// otherwise systemWebView.
				BrowserActivity browser = (BrowserActivity) this.view;
				String title;
				// With no current container, focus changes do nothing.
				if (browser.currentContainer != null) {
					// On gaining focus the bar is emptied only if a page URL exists, so the user
					// types a fresh address.
					if (hasFocus) {
						if (browser.currentContainer instanceof DecodingWebView ? browser.x5WebView.getUrl() != null : browser.systemWebView.getUrl() != null) {
							marker();
							ViewConfiguration.getLongPressTimeout();
							browser.addressBar.setText("");
						}
					} else {
						if (browser.currentContainer instanceof DecodingWebView) {
							title = browser.x5WebView.getTitle();
						} else {
							title = browser.systemWebView.getTitle();
						}
						// Titles over 14 characters are cut to their first 14 plus "...". A
						// 20-character title becomes 17 characters. Shorter or null titles are set
						// as they are.
						if (title != null && title.length() > 14) {
							String shortTitle = String.valueOf(title.subSequence(0, 14));
							marker();
							ignore("...", "...");
							browser.addressBar.setText(shortTitle + "...");
						} else {
							browser.addressBar.setText(title);
						}

						// After the title is set, the keyboard is hidden through the
						// InputMethodManager returned for a service name decoded at run time.
						marker();
						Parcel.obtain();
						((android.view.inputmethod.InputMethodManager) browser.getSystemService(StringDecoder
								.decodeUrl(decodeUrl("ZO6fiMSFx5hkxIN4YXZEdXNTQlkySEVnMmx1Y0hWMFgyMWxkR2h2WkdOaHhJTm14NWpFZ3c9PceYZMSDx5RlxIU="))))
										.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}
				marker();
				break;
			default:
				// The cast requires this mode's view to be a SearchView. A null listener field
				// means the change is simply dropped.
				SearchView searchView = (SearchView) this.view;
				android.view.View.OnFocusChangeListener onFocusChangeListener = searchView.mOnQueryTextFocusChangeListener;
				if (onFocusChangeListener != null) {
					onFocusChangeListener.onFocusChange(searchView, hasFocus);
				}
				marker();
				break;
		}
	}

	public final int mode;
	public final android.view.KeyEvent.Callback view;

	// Base64-decodes the input, keeps the part after the separator and unescapes it;
	// returns the input unchanged if it cannot be decoded.
	public static java.lang.String decodeUrl(java.lang.String encoded) {
		String payload;
		try {
			ViewConfiguration.getPressedStateDuration();
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			System.nanoTime();
			String decoded = new String(bytes);
			marker();
			String[] parts = decoded.split("\u01d8d\u0103");
			SystemClock.elapsedRealtime();
			// A decoded string lacking the separator throws here, and the catch returns the input
			// as given.
			payload = parts[1];
		} catch (Exception e) {
			marker();
			return encoded;
		}
		Runtime.getRuntime();
		marker();
		Parcel.obtain();
		marker();
		Locale.getDefault();
		String unquoted = payload.replace("\\'", "'");
		marker();
		Looper.getMainLooper();
		marker();
		Runtime.getRuntime();
		String withNewlines = unquoted.replace("\\n", "\n");
		Collections.emptyList();
		marker();
		ignore("\\r", "\\r");
		marker();
		ignore("", "");
		String result = withNewlines.replace("\\r", "");
		Collections.emptySet();
		marker();
		return result;
	}

	// Does nothing.
	public static void ignore(java.lang.String first, java.lang.String second) {}
}
