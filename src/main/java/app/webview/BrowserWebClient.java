/*
 * Drives the progress bar and the address reporting of the SDK web view held by a
 * WebViewController, the target. A navigation passes through shouldOverrideUrlLoading, which
 * resets the bar and animates it from 0 toward 95 over 400 ms. onPageFinished then hides the bar
 * and shows the web view. Every callback casts target to WebViewController whatever the mode
 * holds.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.webview2.WebViewController;

// X5 web view client of a WebViewController: the X5 counterpart of BrowserWebViewClient mode 1
public final class BrowserWebClient extends WebViewClient {
	public final int mode;
	public final Object target;

	public BrowserWebClient(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
		// With no host activity, the started URL is reported nowhere.
		BrowserActivity browser = ((WebViewController) this.target).hostActivity;
		if (browser != null) {
			browser.navigateFromInput(url);
		}
	}

	// The twin's rule: its hidden web prefixes, ftp and scheme-less addresses load here; other schemes go to their app
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		WebViewController controller = (WebViewController) this.target;
		Uri parse = Uri.parse(url);
		// Both prefixes and the intent action come from StringDecoder. A URL that matches none of
		// the tests and has a scheme is offered to another app.
		if (!url.startsWith(StringDecoder.decodeUrl(BrowserWebViewClient.decodeUrl("")))
				&& !url.startsWith(StringDecoder.decodeUrl(BrowserWebViewClient.decodeUrl("")))
				&& !url.startsWith("ftp") && !TextUtils.isEmpty(parse.getScheme())) {
			// If no activity accepts the intent, or starting it throws for another reason, control
			// falls through and the URL loads in the web view instead.
			try {
				controller.activity.startActivity(new Intent(StringDecoder.decodeUrl(BrowserWebViewClient.decodeUrl("")), parse));
				return true;
			} catch (Exception e) {
			}
		}
		// Progress is reset to 0 first, so AnimatorStateListener's reset-at-100 check starts
		// fresh. Returning false lets the web view load the URL itself.
		controller.progress = 0;
		controller.progressBar.setProgress(0);
		controller.progressBar.setVisibility(View.VISIBLE);
		controller.animateProgress(0, 95, 400);
		return false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
		// The request form delegates to the string form, so both callback paths apply one rule.
		return shouldOverrideUrlLoading(webView, request.getUrl().toString());
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		WebViewController controller = (WebViewController) this.target;
		controller.progressBar.setVisibility(View.GONE);
		controller.webView.setVisibility(View.VISIBLE);
		if (controller.hostActivity != null) {
			// Once loading ends, the page title rather than the URL goes to navigateFromInput.
			controller.hostActivity.navigateFromInput(webView.getTitle());
		}
		super.onPageFinished(webView, url);
	}

	@Override
	public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
		// Any certificate error cancels the load, and no prompt is shown.
		handler.cancel();
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
		// Returning null lets the web view fetch every resource itself.
		return null;
	}
}
