/*
 * Connects WebView chrome callbacks to the page controller in host and its activity. Fullscreen
 * video swaps the web view for a view added to the window's decor view: onShowCustomView stores
 * that view and its callback in host.customView and host.customViewCallback, and onHideCustomView
 * removes it, clears the field and restores orientation and fullscreen. Alert and confirm boxes
 * settle the page's JsResult through DialogButtonListener. Permission requests go to the UI thread
 * through ActionRunner. Load progress drives the progress bar and web view visibility, titles go
 * to BrowserActivity, and the file chooser hands its callback to the activity.
 */
package app.webview2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.action.ActionRunner;
import org.greenrobot.eventbus.EventBus;
import app.browser.AppInit;
import app.browser.BrowserActivity;
import app.browser.R;
import app.config.AppConfig;
import app.dialog.MessageEvent;
import app.webview.AlertDialogBuilder;
import app.webview.CountdownAction;

/** Chrome event handling: video, alerts, confirms, file picker. */
public final class ChromeClientHandler extends WebChromeClient {

    /**
     * Controller whose activity, views, progress value and custom-view fields every callback here
     * reads or writes.
     */
    public final WebPageController host;

    public ChromeClientHandler(WebPageController host) {
        this.host = host;
    }

    /**
     * Decodes an obfuscated string: Base64 text whose second delimited part is unescaped.
     * Returns the input unchanged if it cannot be decoded.
     */
    public static String decode(String s) {
        // Base64-decodes the input, builds a string in the platform charset, splits it on a
        // three-character delimiter and keeps the second piece. Any failure returns the input
        // unchanged, for example a decoded text with no delimiter, where parts[1] throws. The kept
        // piece then has its escaped quotes and literal backslash-n sequences turned into real
        // characters, and its literal backslash-r sequences dropped.
        String value;
        try {
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            String text = new String(decoded);
            String[] parts = text.split("\u01d8\u01d6\u0111");
            value = parts[1];
        } catch (Exception e) {
            return s;
        }
        String unescaped = value.replace("\\'", "'");
        String withNewlines = unescaped.replace("\\n", "\n");
        return withNewlines.replace("\\r", "");
    }

    @Override public final View getVideoLoadingProgressView() {
        // Inflated lazily, only on the first call, and cached on the controller so later calls
        // return the same view. It is inflated with no parent so that WebView can attach it.
        if (host.loadingView == null) {
            LayoutInflater inflater = LayoutInflater.from(host.activity);
            host.loadingView = inflater.inflate(R.layout.view_loading_video, null);
        }
        return host.loadingView;
    }

    @Override public final void onHideCustomView() {
        // With native fullscreen, onShowCustomView never stores a view, so there is nothing to
        // undo.
        if (AppConfig.nativeFullscreen) return;
        // A hide without a matching show has no view to remove.
        if (host.customView == null) return;

        String orientationName = AppConfig.orientationName;
        final String landscapeName = decode("YceYxJHHmMeWxJFmYWxzZceYx5bEkcecYcST");
        // Landscape only when the configured name equals the decoded constant; any other name
        // gives portrait.
        int orientation = orientationName.equals(landscapeName) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                                   : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        host.activity.setRequestedOrientation(orientation);

        // The view is hidden and detached before the field is cleared, and only then is WebView
        // told through the stored callback.
        host.customView.setVisibility(View.GONE);
        ((ViewGroup) host.activity.getWindow().getDecorView()).removeView(host.customView);
        host.customView = null;
        host.customViewCallback.onCustomViewHidden();
        host.webView.setVisibility(View.VISIBLE);

        // Puts back the configured fullscreen setting, since onShowCustomView forced fullscreen
        // on.
        if (host.activity instanceof BrowserActivity) {
            ((BrowserActivity) host.activity).setFullscreen(
                    AppConfig.fullscreen);
        }
    }

    @Override public final boolean onJsAlert(WebView v, String url, String msg, JsResult result) {
        Activity a;
        try {
            a = host.activity;
        } catch (Exception e) {
            // Returning true means the page's dialog is handled here, so WebView shows none of its
            // own.
            return true;
        }
        try {
            AlertDialogBuilder dialog = new AlertDialogBuilder(a);
            dialog.title = a.getString(R.string.alert);
            dialog.message = msg;
            dialog.positiveText = a.getString(R.string.ok);
            // DialogButtonListener takes the result and a button code: the alert uses 1 and 0, and
            // the confirm uses 3 and 2.
            dialog.positiveListener = new DialogButtonListener(result, 1);
            dialog.negativeText = a.getString(R.string.cancel);
            dialog.negativeListener = new DialogButtonListener(result, 0);
            dialog.show();
        } catch (Exception ignored) { result.cancel(); }
        return true;
    }

    @Override public final boolean onJsConfirm(WebView v, String url, String msg, JsResult result) {
        // Unlike onJsAlert, nothing is caught here, so a failure propagates out of the callback.
        AlertDialogBuilder dialog = new AlertDialogBuilder(host.activity);
        Activity a = host.activity;
        dialog.title = a.getString(R.string.confirm);
        dialog.message = msg;
        dialog.positiveText = a.getString(R.string.ok);
        dialog.positiveListener = new DialogButtonListener(result, 3);
        dialog.negativeText = a.getString(R.string.cancel);
        dialog.negativeListener = new DialogButtonListener(result, 2);
        dialog.show();
        return true;
    }

    @Override public final void onPermissionRequest(final PermissionRequest request) {
        // The request is handed, together with this handler, to an ActionRunner with code 4, and
        // run on the activity's UI thread.
        host.activity.runOnUiThread(new ActionRunner(this, 4, request));
    }

    @Override public final void onProgressChanged(WebView v, int progress) {
        // Complete the progress animation
        if (host.progress >= 95 && progress >= 40) {
            // Runs only once the controller's own progress is at least 95. It animates from that
            // value up to 100. Example: host.progress 97 with a reported 45 animates 97 to 100.
            host.animateProgress(host.progress, 100, 100);
        }
        // Hide progress bar
        if (progress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            // From 40 the bar is hidden, but the web view appears only from 60. At 50, for
            // instance, neither is visible.
            host.progressBar.setVisibility(View.GONE);
        }
        // Show the web view
        if (progress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(v, progress);
    }

    @Override public final void onReceivedTitle(WebView v, String title) {
        super.onReceivedTitle(v, title);
        // Null when the controller has no BrowserActivity; the title is then dropped.
        BrowserActivity browser = host.host;
        if (browser != null) {
            browser.navigateFromInput(title);
        }
    }

    @Override public final void onShowCustomView(View view, CustomViewCallback callback) {
        // Posts a MessageEvent on the default bus before any view handling.
        EventBus.getDefault().post(new MessageEvent(332341));

        String orientationName = AppConfig.orientationName;
        Thread.yield();
        final String enabledName = decode("x5rHlMSTx5jHlsSRdHJ1ZceYx5bEkWJhxJU=");
        // AppInit.enabled is set by comparing the configured orientation name with a decoded
        // constant, and debugMode is set to true on every show.
        AppInit.enabled = enabledName.equals(orientationName);
        AppInit.debugMode = true;

        Activity a = host.activity;
        if (a instanceof BrowserActivity) ((BrowserActivity) a).setFullscreen(true);

        if (AppConfig.nativeFullscreen) {
            // Native fullscreen refuses the view at once, so nothing is attached or stored.
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);
            // A second view while one is shown is refused through its callback. The web view stays
            // hidden and the first view stays in place.
            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                return;
            }
            // A View can have only one parent, so addView would throw if it were still attached
            // elsewhere.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);

            LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            host.customView = view;
            ((ViewGroup) a.getWindow().getDecorView())
                .addView(host.customView, lp);
            // Kept so that onHideCustomView can report the view hidden.
            host.customViewCallback = callback;
        }

        if (AppConfig.popupEnabled) {
            // The cast assumes the activity is a BrowserActivity whenever popupEnabled is set. The
            // menu is anchored under the settings action, and a CountdownAction is started with
            // it.
            PopupWindow menu = ((BrowserActivity) a).menuPopup;
            menu.showAsDropDown(a.findViewById(R.id.action_settings));
            new CountdownAction(menu).start();
        }
        // Reached on every path except the early return, which makes its own super call.
        super.onShowCustomView(view, callback);
    }

    @Override public final boolean onShowFileChooser(WebView v, ValueCallback cb, FileChooserParams params) {
        // The cast requires a BrowserActivity. Returning true leaves the app responsible for
        // invoking the stored callback, which the activity's menu dialog works with.
        BrowserActivity ba = (BrowserActivity) host.activity;
        ba.legacyUploadCallback = cb;
        ba.showMenuDialog();
        return true;
    }
}
