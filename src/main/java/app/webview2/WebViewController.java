/*
 * Sets up one X5 web view: it registers the JsBridge2 interface, builds the web settings, fixes
 * focus and styles the progress bar. It installs the web and chrome clients last, after the
 * settings are in place. Its public fields are the state shared with ChromeClient: the progress
 * value, the loading view and the fullscreen custom view with its callback. animateProgress
 * replaces any running bar animation with a new decelerating one.
 */
package app.webview2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.browser.AppInit;
import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.touch.TouchWebView;
import app.config.AppConfig;
import app.dialog.DialogUtil;
import app.flags.AppFlags;
import app.webview.BrowserWebClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

public final class WebViewController {
    public final Activity activity;
    public final WebSettings settings;

    public final BrowserActivity hostActivity;
    public final TouchWebView webView;
    public final ProgressBar progressBar;
    /**
     * Starts at 0; ChromeClient compares it with 95 before it finishes the bar animation.
     */
    public int progress = 0;
    public ValueAnimator progressAnimator;
    public View loadingView;
    /**
     * Non-null only while a fullscreen custom view is attached; set with customViewCallback in
     * ChromeClient.onShowCustomView and cleared in onHideCustomView.
     */
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public void animateProgress(int progress, int max, int duration) {
        // Only one animator runs at a time; its update listeners are removed before cancelling, so
        // only the new animator drives the bar.
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        this.progressAnimator = ValueAnimator.ofInt(progress, max);
        this.progressAnimator.addUpdateListener(new AnimatorUpdateListener(1, this));
        this.progressAnimator.addListener(new AnimatorStateListener(1, this));
        // The duration is in milliseconds; ChromeClient asks for 100.
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        emptyString();
    }

    public WebViewController(BrowserActivity hostActivity, TouchWebView webView, ProgressBar progressBar, Activity activity) {
        new ArrayList();
        // The clients are created before the fields are assigned, but they only store this
        // reference and read the fields later in their callbacks.
        BrowserWebClient webViewClient = new BrowserWebClient(1, this);
        ChromeClient chromeClient = new ChromeClient(this);

        this.hostActivity = hostActivity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.settings = webView.getSettings();

        JsBridge2 jsBridge = new JsBridge2(this);
        emptyString();
        Calendar.getInstance();
        webView.addJavascriptInterface(jsBridge, StringDecoder.decodeUrl(decodeText("")));

        int mode = AppFlags.mode;
        this.settings.setBlockNetworkImage(false);

        Context applicationContext = AppInit.appContext;
        // Text zoom needs the application context, and construction fails with
        // IllegalStateException without it.
        if (applicationContext == null) {
            throw new IllegalStateException();
        }
        int defaultZoom = DialogUtil.limit;
        SharedPreferences sharedPreferences = DialogUtil.prefs;
        emptyString();
        Collections.emptySet();
        // The shared preferences object is created lazily and cached in DialogUtil.prefs for every
        // later caller.
        if (sharedPreferences == null) {
            DialogUtil.prefs = applicationContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences prefs = DialogUtil.prefs;
        emptyString();
        // A stored zoom below 50 is reset to 100 and written back with a synchronous commit; for
        // example, stored 30 becomes 100, while stored 120 is used as it is.
        if ((DialogUtil.limit = prefs.getInt("", defaultZoom)) < 50) {
            DialogUtil.limit = 100;
            Context prefsContext = AppInit.appContext;
            if (prefsContext == null) {
                throw new IllegalStateException();
            }
            int limit = DialogUtil.limit;
            if (DialogUtil.prefs == null) {
                DialogUtil.prefs = prefsContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            DialogUtil.prefs.edit().putInt("", limit).commit();
        }
        this.settings.setTextZoom(DialogUtil.limit);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(1);
        // The user agent is only replaced when the configured string differs from emptyString().
        if (!emptyString().equals(AppConfig.userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        // AppConfig.cacheEnabled controls both the HTTP cache mode and the app cache below.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(AppConfig.cacheEnabled);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        Context webViewAppContext = webView.getContext().getApplicationContext();
        emptyString();
        ignore("", "");
        settings.setAppCachePath(webViewAppContext.getDir(StringDecoder.decodeUrl(decodeText("")), 4).getPath());
        Context context = webView.getContext();
        emptyString();
        ignore("", "");
        settings.setDatabasePath(context.getDir(StringDecoder.decodeUrl(decodeText("")), 4).getPath());
        settings.setMixedContentMode(1);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // These extra X5 options are sent only when the X5 core extension is present; the plain
        // system fallback has none.
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            emptyString();
            SystemClock.uptimeMillis();
            bundle.putBoolean(StringDecoder.decodeUrl(decodeText("")), true);
            emptyString();
            ignore("", "");
            bundle.putBoolean(StringDecoder.decodeUrl(decodeText("")), false);
            emptyString();
            bundle.putInt(StringDecoder.decodeUrl(decodeText("")), 1);
            IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
            emptyString();
            ignore("", "");
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decodeUrl(decodeText("")), bundle);
        }
        // The extension is fetched again, so the scroll bar setting is also skipped when no
        // extension is present.
        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        // A maximum of 100 matches the 0 to 100 range that ChromeClient animates.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(0x56, 0x92, 0xa5));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are installed after every setting, so callbacks only start once the view is
        // fully configured.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    // Base64-decodes the input and keeps the part after the separator; returns the input unchanged on failure.
    public static String decodeText(String content) {
        String decoded;
        try {
            Looper.getMainLooper();
            byte[] bytes = Base64.decode(content, 0);
            Thread.currentThread();
            String text = new String(bytes);
            emptyString();
            String[] parts = text.split("");
            Calendar.getInstance();
            // As in the other decoders, no separator means no index 1, and the raw input is
            // returned.
            decoded = parts[1];
        } catch (Exception e) {
            emptyString();
            return content;
        }
        Collections.emptyList();
        emptyString();
        ignore("\\'", "\\'");
        emptyString();
        Thread.currentThread();
        decoded = decoded.replace("\\'", "'");
        emptyString();
        ignore("", "");
        emptyString();
        Resources.getSystem();
        decoded = decoded.replace("", "\n");
        Executors.defaultThreadFactory();
        emptyString();
        SystemClock.uptimeMillis();
        emptyString();
        Thread.yield();
        decoded = decoded.replace("", "");
        SystemClock.elapsedRealtime();
        emptyString();
        return decoded;
    }

    public static void ignore(String expected, String prep) {
    }
}
