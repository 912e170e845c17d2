/*
 * A main-looper handler through which the browser activity defers work by message code. Code 1
 * creates exactly one web view: X5 unless the system web view is forced, else the system one. It
 * adds the view full size to the web frame, wires its controller, download and long-press
 * listeners, then loads the home page. Code 0 sends the X5 extension and clears the clipboard.
 */
package app.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.QbSdk;

import app.browser.BrowserActivity;
import app.browser.R;
import app.dialog.ImageLongClickListener;
import app.dialog.ImageLongClickListener2;
import app.touch.GestureWebView;
import app.touch.TouchWebView;
import app.webview.BrowserWebViewClient;
import app.webview.DownloadHandler;
import app.webview2.WebPageController;
import app.webview2.WebViewController;

// Delayed work of an activity: 1 sets up the browser's web view, 0 runs after a page has finished
public final class DelayHandler extends Handler {
    public final Activity activity;

    public DelayHandler(Activity activity) {
        // Bound to the main looper, so the view work below runs on the UI thread whichever thread
        // posts the message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The activity must be a BrowserActivity, or this cast throws ClassCastException.
        BrowserActivity browser = (BrowserActivity) activity;
        switch (msg.what) {
            case 0:
                browser.sendX5Extension();
                browser.clearClipboard();
                break;
            case 1:
                ViewGroup frame = browser.findViewById(R.id.web_frame);
                // The progress bar is created before the controllers that are handed
                // browser.progressBar.
                browser.initProgressBar();
                // True when the system web view is forced, so the X5 branch runs only when it is
                // not.
                if (!QbSdk.getIsSysWebViewForcedByOuter()) {
                    browser.x5WebView = new TouchWebView(browser, null);
                    frame.addView(browser.x5WebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Only one of x5WebView and systemWebView is set per setup, and
                    // currentContainer records which one it was.
                    browser.currentContainer = browser.x5WebView;
                    // The controller is created only for what its constructor does; no reference
                    // to it is kept here.
                    new WebViewController(browser, browser.x5WebView, browser.progressBar, browser);
                    // X5 gets the handler's onDownloadStart as a method reference, while the
                    // system view below gets the handler itself.
                    browser.x5WebView.setDownloadListener(new DownloadHandler(browser)::onDownloadStart);
                    browser.x5WebView.setOnLongClickListener(new ImageLongClickListener(browser, browser.x5WebView));
                } else {
                    browser.systemWebView = new GestureWebView(browser, null);
                    frame.addView(browser.systemWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    browser.currentContainer = browser.systemWebView;
                    new WebPageController(browser, browser.systemWebView, browser.progressBar, browser);
                    browser.systemWebView.setWebViewClient(new BrowserWebViewClient(0, browser));
                    browser.systemWebView.setDownloadListener(new DownloadHandler(browser));
                    browser.systemWebView.setOnLongClickListener(new ImageLongClickListener2(browser, browser.systemWebView));
                }
                // Runs last, after the view and all its listeners are in place.
                browser.loadHomeUrl();
                break;
        }
    }
}
