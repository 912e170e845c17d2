/*
 * Connects the X5 web view's chrome callbacks to a WebViewController and its activity. Load
 * progress hides the progress bar, shows the web view and finishes the bar animation, and each
 * page title goes to the host activity. JavaScript alerts and confirms, and geolocation prompts,
 * become app dialogs. Fullscreen video is attached to the window's decor view and removed again
 * later, with host.customView and host.customViewCallback carrying state from onShowCustomView to
 * onHideCustomView. File-chooser callbacks are parked on BrowserActivity for its menu dialog to
 * complete.
 */
package app.webview2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.action.ActionRunner;
import app.browser.AppInit;
import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.dialog.MessageEvent;
import app.webview.AlertDialogBuilder;
import app.webview.ChoiceClickListener;
import app.webview.CountdownAction;

import org.greenrobot.eventbus.EventBus;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

public final class ChromeClient extends WebChromeClient {
    /**
     * Shared controller whose views, progress value and custom-view fields these callbacks read
     * and change.
     */
    public final WebViewController host;

    public ChromeClient(WebViewController webViewController) {
        this.host = webViewController;
        new ArrayList();
        emptyString();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Once the tracked progress has reached 95, any report of at least 40 animates the rest of
        // the bar to 100 over 100 ms; for example, tracked 96 and new 50 animates 96 to 100.
        if (this.host.progress >= 95 && newProgress >= 40) {
            this.host.animateProgress(this.host.progress, 100, 100);
        }
        // The spinner is hidden from 40 onward, but the web view is only made visible at 60, so
        // between 40 and 59 neither may be showing.
        if (newProgress >= 40 && this.host.progressBar.getVisibility() == View.VISIBLE) {
            this.host.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && this.host.webView.getVisibility() != View.VISIBLE) {
            this.host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        emptyString();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity hostActivity = this.host.hostActivity;
        // Titles can arrive after the host activity has gone away, so the hand-off is skipped when
        // it is null.
        if (hostActivity != null) {
            hostActivity.navigateFromInput(title);
        }
        emptyString();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        try {
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.host.activity);
            dialog.title = this.host.activity.getString(R.string.alert);
            dialog.message = message;
            dialog.positiveText = this.host.activity.getString(R.string.ok);
            // Each button gets its own DialogButtonListener code (1 and 0 here, 3 and 2 for
            // confirm), so alert and confirm results are settled by different branches.
            dialog.positiveListener = new DialogButtonListener(jsResult, 1);
            dialog.negativeText = this.host.activity.getString(R.string.cancel);
            dialog.negativeListener = new DialogButtonListener(jsResult, 0);
            dialog.show();
        } catch (Exception ignored) {
            // If the dialog can't be built or shown, the result is cancelled at once so the page's
            // script is not left waiting.
            jsResult.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this.host.activity);
        dialog.title = this.host.activity.getString(R.string.confirm);
        dialog.message = message;
        dialog.positiveText = this.host.activity.getString(R.string.ok);
        dialog.positiveListener = new DialogButtonListener(jsResult, 3);
        dialog.negativeText = this.host.activity.getString(R.string.cancel);
        dialog.negativeListener = new DialogButtonListener(jsResult, 2);
        dialog.show();
        return true;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback
    geolocationPermissionsCallback) {
        emptyString();
        ignore("", "");
        String messagePrefix = StringDecoder.decodeUrl(decodeText(""));
        try {
            AlertDialogBuilder dialog = new AlertDialogBuilder(this.host.activity);
            dialog.title = this.host.activity.getString(R.string.alert);
            // new URL(origin) throws on a malformed origin, which lands in the catch and denies
            // the request.
            StringBuilder builder = new StringBuilder(messagePrefix).append(new URL(origin).getHost());
            emptyString();
            Collections.emptySet();
            dialog.message = builder.append(StringDecoder.decodeUrl(decodeText(""))).toString();
            emptyString();
            ignore("", "");
            dialog.positiveText = StringDecoder.decodeUrl(decodeText(""));
            // Only the positive button gets the callback and origin, so granting goes through
            // DialogClickListener while the negative button needs no callback.
            dialog.positiveListener = new DialogClickListener(geolocationPermissionsCallback, origin, 0);
            emptyString();
            ignore("", "");
            dialog.negativeText = StringDecoder.decodeUrl(decodeText(""));
            dialog.negativeListener = new ChoiceClickListener(4);
            dialog.show();
        } catch (Exception ignored) {
            // Denies the request and passes false for retention, so the same origin will be asked
            // again next time.
            geolocationPermissionsCallback.invoke(origin, false, false);
        }
        // Runs on both the dialog path and the denial path.
        super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
        emptyString();
    }

    @Override
    public final void onPermissionRequest(final PermissionRequest permissionRequest) {
        // The request is handed to an ActionRunner with code 5 and run on the UI thread, which the
        // dialogs and views it may touch require.
        this.host.activity.runOnUiThread(new ActionRunner(this, 5, permissionRequest));
        emptyString();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        boolean wasEnabled = AppInit.enabled;
        MessageEvent event = new MessageEvent(332341);
        EventBus.getDefault().post(event);
        String orientationName = AppConfig.orientationName;
        emptyString();
        Executors.defaultThreadFactory();
        // AppInit.enabled becomes true only when the configured orientation name matches the
        // decoded value, and debugMode is forced on whenever a custom view is shown.
        AppInit.enabled = decodeText("").equals(orientationName);
        AppInit.debugMode = true;
        Activity activity = this.host.activity;

        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(true);
        }

        // With native fullscreen the page's custom view is declined at once, and the engine is
        // left to handle fullscreen itself.
        if (AppConfig.nativeFullscreen) {
            callback.onCustomViewHidden();
        } else {
            this.host.webView.setVisibility(View.GONE);

            // Only one custom view is kept: a second request is declined and returns early, which
            // also skips the popup below.
            if (this.host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                emptyString();
                return;
            }

            // A View may have only one parent, so it is detached first; otherwise addView would
            // throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.host.customView = view;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this.host.customView, localLayoutParams);
            // Keeping the callback lets onHideCustomView tell the engine when the view is gone.
            this.host.customViewCallback = callback;
        }

        if (AppConfig.popupEnabled) {
            final BrowserActivity browserActivity = (BrowserActivity) activity;
            final PopupWindow popupWindow = browserActivity.menuPopup;

            // The menu popup is shown anchored to the settings action and handed to a
            // CountdownAction.
            popupWindow.showAsDropDown(browserActivity.findViewById(R.id.action_settings));
            new CountdownAction(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
        emptyString();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // Inflated once on first use and reused on every later call.
        if (this.host.loadingView == null) {
            this.host.loadingView = LayoutInflater.from(this.host.activity).inflate(R.layout.view_loading_video, null);
        }
        View loadingView = this.host.loadingView;
        emptyString();
        return loadingView;
    }

    @Override
    public final void onHideCustomView() {
        if (!AppConfig.nativeFullscreen) {
            // Nothing to undo if no custom view was attached.
            if (this.host.customView == null) {
                emptyString();
                return;
            }

            String orientationName = AppConfig.orientationName;
            emptyString();
            ignore("", "");
            Activity activity = this.host.activity;
            // Picks landscape when the configured orientation name matches the decoded value, and
            // portrait otherwise.
            activity.setRequestedOrientation(!(orientationName).equals(decodeText("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.host.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(this.host.customView);
            // The field is cleared before the callback fires, so a new onShowCustomView can attach
            // a fresh view.
            this.host.customView = null;
            this.host.customViewCallback.onCustomViewHidden();
            this.host.webView.setVisibility(View.VISIBLE);

            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).setFullscreen(AppConfig.fullscreen);
            }
        }

        emptyString();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        BrowserActivity activity = (BrowserActivity) this.host.activity;
        // The activity keeps the callback and must deliver a result through it; returning true
        // tells the engine the app has taken over the chooser.
        activity.uploadCallback = valueCallback;
        activity.showMenuDialog();

        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        BrowserActivity activity = (BrowserActivity) this.host.activity;
        // Older single-file chooser path: it uses a separate field on the activity, so both
        // callback kinds can be waiting at once.
        activity.fileCallback = valueCallback;
        activity.showMenuDialog();
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void ignore(String expected, String prep) {
    }

    // Base64-decodes the input and keeps the part after the separator; returns the input unchanged on failure.
    public static String decodeText(String content) {
        String decoded;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(content, 0);
            ViewConfiguration.getPressedStateDuration();
            String text = new String(bytes);
            emptyString();
            ignore("", "");
            // When the decoded text has no separator, index 1 is missing and the exception sends
            // the raw input back unchanged.
            decoded = text.split("")[1];
        } catch (Exception e) {
            emptyString();
            return content;
        }
        Calendar.getInstance();
        emptyString();
        ignore("\\'", "\\'");
        emptyString();
        ignore("'", "'");
        // Turns escaped single quotes back into plain ones.
        decoded = decoded.replace("\\'", "'");
        Thread.currentThread();
        emptyString();
        ignore("", "");
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        decoded = decoded.replace("", "\n");
        System.currentTimeMillis();
        emptyString();
        ignore("", "");
        emptyString();
        ignore("", "");
        decoded = decoded.replace("", "");
        VelocityTracker.obtain();
        emptyString();
        return decoded;
    }
}
