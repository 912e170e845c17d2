/*
 * Serves as the WebView callback handler for two kinds of owner, chosen by the mode passed to the
 * constructor. In mode 0 the target is treated as a BrowserActivity: URLs are either kept in place
 * or sent to an external browser or intent, and configured scripts run after each page loads. In
 * the other branches the target is treated as a WebPageController: its progress bar and host
 * activity's address input are updated as pages start and finish, and some URLs are handed to
 * other apps through an Intent. Both modes cancel SSL errors. A static decodeUrl helper turns
 * stored encoded constants into strings.
 */
package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.browser.StringDecoder;
import app.browser.BrowserActivity;
import app.webview2.WebPageController;
import app.config.AppConfig;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class BrowserWebViewClient extends android.webkit.WebViewClient {

	// Returns a fixed value; has no side effects.
	public static java.lang.String marker() {
		return "";
	}

	// Does nothing.
	public static void ignore(java.lang.String first, java.lang.String second) {}

	// Base64-decodes the input, keeps the part after the separator and unescapes it;
	// returns the input unchanged if it cannot be decoded.
	public static java.lang.String decodeUrl(java.lang.String encoded) {
		String payload;
		try {
			Runtime.getRuntime();
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			String decoded = new String(bytes);
			marker();
			Parcel.obtain();
			String[] parts = decoded.split("");
			Thread.currentThread();
			payload = parts[1];
		} catch (Exception e) {
			marker();
			return encoded;
		}
		Locale.getDefault();
		marker();
		ignore("\\'", "\\'");
		marker();
		Thread.yield();
		String unquoted = payload.replace("\\'", "'");
		marker();
		ignore("", "");
		marker();
		ViewConfiguration.getLongPressTimeout();
		String withNewlines = unquoted.replace("", "\n");
		Looper.getMainLooper();
		marker();
		ignore("", "");
		marker();
		ignore("", "");
		String result = withNewlines.replace("", "");
		VelocityTracker.obtain();
		marker();
		return result;
	}

	/**
	 * Neither value is checked here. The target's runtime type must match what each callback casts
	 * it to, or a ClassCastException is thrown. Mode 0 needs a BrowserActivity, and every other
	 * mode needs a WebPageController.
	 */
	public BrowserWebViewClient(int mode, java.lang.Object target) {
		super();
		this.mode = mode;
		this.target = target;
		marker();
	}

	@Override
	public void onPageStarted(android.webkit.WebView webView, java.lang.String str, android.graphics.Bitmap bitmap) {
		// Mode 1 passes the starting URL to the host activity instead of calling super. Every
		// other mode, mode 0 included, keeps the default behaviour.
		switch (this.mode) {
			case 1:
				WebPageController webPageController = (WebPageController) this.target;
				BrowserActivity host = webPageController.host;
				// A controller with no host activity skips the address update.
				if (host != null) {
					host.navigateFromInput(str);
				}
				marker();
				break;
			default:
				super.onPageStarted(webView, str, bitmap);
				marker();
				break;
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(android.webkit.WebView webView, java.lang.String str) {
		switch (this.mode) {
			case 0:
				String lowerCase = str.toLowerCase();
				BrowserActivity browser = (BrowserActivity) this.target;
				if (BrowserActivity.hasKnownPrefix(browser, lowerCase)) {
					String blockedUrls = AppConfig.blockedUrls;
					marker();
					Collections.emptySet();
					if (!blockedUrls.equals("")) {
						marker();
						Runtime.getRuntime();
						boolean matched = false;
						for (String s : AppConfig.blockedUrls.split(",")) {
							if (str.toLowerCase().contains(s.toLowerCase())) {
								matched = true;
								break;
							}
						}
						if (!matched) {
							BrowserActivity.openInBrowser(browser.host, str);
							return true;
						}
					}
					return false;
				}
				// URLs without a known prefix are handed to openIntentUri and consumed.
				BrowserActivity.openIntentUri(browser, str);
				return true;
			default:
				// Every break out of this labelled block leaves the URL to load in the WebView,
				// through the progress reset at its end.
				WebPageController webPageController = (WebPageController) this.target;
				// URLs that are not handed to another app fall through to the progress reset below.
				loadInWebView: {
					Uri uri;
					boolean startsWith;
					try {
						marker();
						// Some decoded prefixes, ftp URLs, URLs whose parsed scheme is empty, and
						// any exception while checking them all stay in the WebView.
						if (str.startsWith(StringDecoder.decodeUrl(decodeUrl("")))) {
							break loadInWebView;
						}
						marker();
						ignore("", "");
						if (str.startsWith(StringDecoder.decodeUrl(decodeUrl("")))) {
							break loadInWebView;
						}
						marker();
						System.currentTimeMillis();
						if (str.startsWith("ftp")) {
							break loadInWebView;
						}
						uri = Uri.parse(str);
						if (TextUtils.isEmpty(uri.getScheme())) {
							break loadInWebView;
						}
						marker();
						ignore("", "");
						// Computed inside the try, so that reaching the code below means uri was
						// assigned.
						startsWith = str.startsWith(StringDecoder.decodeUrl(decodeUrl("")));
					} catch (Exception e) {
						break loadInWebView;
					}
					marker();
					Locale.getDefault();
					String prefix = StringDecoder.decodeUrl(decodeUrl(""));
					// A URL that starts with none of the decoded prefixes in this chain is
					// consumed with nothing loaded or launched. A URL matching any of them gets an
					// Intent with the decoded action and the parsed uri, started from the
					// controller's activity. If startActivity throws, the empty catch falls
					// through to the WebView load.
					try {
						if (!startsWith) {
							marker();
							ignore("", "");
							if (!str.startsWith(StringDecoder.decodeUrl(decodeUrl("")))) {
								marker();
								ignore("", "");
								if (!str.startsWith("")) {
									marker();
									ignore("", "");
									if (!str.startsWith(StringDecoder.decodeUrl(decodeUrl("")))) {
										marker();
										ignore("", "");
										if (!str.startsWith(StringDecoder.decodeUrl(decodeUrl("")))) {
											marker();
											ignore("", "");
											if (!str.startsWith(StringDecoder.decodeUrl(decodeUrl("")))) {
												marker();
												TimeUnit.values();
												if (!str.startsWith(StringDecoder.decodeUrl(decodeUrl("")))) {
													marker();
													if (!str.startsWith(StringDecoder.decodeUrl(decodeUrl("")))
															&& !str.startsWith(prefix)) {
														marker();
														VelocityTracker.obtain();
														if (!str.startsWith(StringDecoder.decodeUrl(decodeUrl("")))) {
															return true;
														}
													}
												}
											}
										}
									}
								}
							}
						}
						str.startsWith(prefix);
						marker();
						Calendar.getInstance();
						String action = StringDecoder.decodeUrl(decodeUrl(""));
						Intent intent = new Intent(action, uri);
						webPageController.activity.startActivity(intent);
						return true;
					} catch (Exception e) {
					}
				}
				// Resets the controller's progress to 0 and shows its bar, then starts the 0-to-95
				// animation. Returning false lets the WebView load the URL.
				webPageController.progress = 0;
				android.widget.ProgressBar progressBar = webPageController.progressBar;
				progressBar.setProgress(0);
				progressBar.setVisibility(android.view.View.VISIBLE);
				webPageController.animateProgress(0, 95, 400);
				return false;
		}
	}

	@Override
	public final void onPageFinished(android.webkit.WebView webView, java.lang.String str) {
		switch (this.mode) {
			case 0:
				super.onPageFinished(webView, str);
				BrowserActivity browser = (BrowserActivity) this.target;
				// Posts an empty message with what 0 to delayHandler, delivered 5000 ms after each
				// finished page.
				browser.delayHandler.sendEmptyMessageDelayed(0, 5000);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// Nav buttons are refreshed only on API 16 and later.
					browser.updateNavButtons();
				}
				String pageScript = AppConfig.pageScript;
				marker();
				Collections.emptyList();
				String extraScript = "";
				// The configured page script runs only when it is non-empty. Passing null as the
				// callback discards its result.
				if (!"".equals(pageScript)) {
					browser.systemWebView.evaluateJavascript(AppConfig.pageScript, null);
				}
				// A separate decoded script runs only when scriptEnabled is off.
				if (!AppConfig.scriptEnabled) {
					WebView scriptTarget = browser.systemWebView;
					marker();
					ignore("", "");
					scriptTarget.evaluateJavascript(StringDecoder.decodeUrl(decodeUrl("")),
							null);
				}

				WebView systemWebView = browser.systemWebView;
				marker();
				System.nanoTime();
				// Builds one more script from a decoded head, an optional decoded middle used only
				// when extraScriptEnabled is set, and a decoded tail. It is evaluated after the
				// scripts above.
				StringBuilder sb = new StringBuilder(StringDecoder.decodeUrl(decodeUrl("")));
				if (AppConfig.extraScriptEnabled) {
					marker();
					Thread.currentThread();
					extraScript = StringDecoder.decodeUrl(decodeUrl(""));
				}
				sb.append(extraScript);
				marker();
				ignore("", "");
				systemWebView.evaluateJavascript(sb.append(StringDecoder.decodeUrl(decodeUrl(""))).toString(), null);
				marker();
				break;
			default:
				WebPageController webPageController = (WebPageController) this.target;
				// Hides the progress bar, shows the page and passes its title to the host
				// activity. When there is no host, only the visibility changes.
				webPageController.progressBar.setVisibility(android.view.View.GONE);
				webPageController.webView.setVisibility(android.view.View.VISIBLE);
				BrowserActivity host = webPageController.host;
				if (host != null) {
					host.navigateFromInput(webView.getTitle());
				}
				super.onPageFinished(webView, str);
				marker();
				break;
		}
	}

	@Override
	public final void onReceivedSslError(android.webkit.WebView webView, android.webkit.SslErrorHandler sslErrorHandler, android.net.http.SslError sslError) {
		// Both branches refuse the connection on any certificate error, so such pages never load.
		switch (this.mode) {
			case 0:
				sslErrorHandler.cancel();
				marker();
				break;
			default:
				sslErrorHandler.cancel();
				marker();
				break;
		}
	}

	@Override
	public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView webView, java.lang.String str) {
		// Mode 1 always returns null, so the WebView fetches every resource itself. Other modes
		// use super's result.
		switch (this.mode) {
			case 1:
				marker();
				return null;
			default:
				android.webkit.WebResourceResponse response = super.shouldInterceptRequest(webView, str);
				marker();
				return response;
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, android.webkit.WebResourceRequest webResourceRequest) {
		switch (this.mode) {
			case 1:
				// Mode 1 sends request-based calls through the String overload, so both entry
				// points share one rule set.
				return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
			default:
				return super.shouldOverrideUrlLoading(webView, webResourceRequest);
		}
	}

	public final int mode;
	public final java.lang.Object target;
}
