/*
 * Configures a GestureWebView for the browser and holds the state used for page progress and
 * full-screen custom views. The constructor creates a BrowserWebViewClient and a
 * ChromeClientHandler and exposes a JsBridge under a name decoded at run time. It then restores
 * the text zoom from shared preferences and applies the JavaScript, storage, cache and layout
 * settings before attaching the clients. Afterwards, animateProgress moves the progress bar
 * smoothly between values and replaces any animation still running. AppInit.appContext must be set
 * before construction.
 */
package app.webview2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser.AppInit;
import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.dialog.DialogUtil;
import app.flags.AppFlags;
import app.touch.GestureWebView;
import app.webview.BrowserWebViewClient;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class WebPageController {
    public final GestureWebView webView;
    public final BrowserActivity host;
    public final WebSettings settings;
    public final Activity activity;
    public final ProgressBar progressBar;
    /**
     * Only one animation runs at a time; each call to animateProgress replaces it.
     */
    public ValueAnimator progressAnimator;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public int progress = 0;
    public View loadingView;

    public WebPageController(BrowserActivity host, GestureWebView webView, ProgressBar progressBar, Activity activity) {
        new ArrayList<>();
        // Both clients receive this controller before any of its fields are assigned, so its
        // fields are still null while their constructors run.
        BrowserWebViewClient webViewClient = new BrowserWebViewClient(1, this);
        ChromeClientHandler chromeClientHandler = new ChromeClientHandler(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.settings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        String javascriptInterfaceName = "w7zHmsSTZcecxJFaY2VjeEl0alljU0RhbUYyWVY5dlltcGpZY1NEeGF0bHhJMD1lx5zEkWHHnMST";
        webKey();
        Locale.getDefault();
        String jsExposedName = StringDecoder.decodeUrl(decodeText(javascriptInterfaceName));
        // The name is decoded by decodeText and then StringDecoder.decodeUrl; page scripts reach
        // the JsBridge methods under this name.
        webView.addJavascriptInterface(jsBridge, jsExposedName);
        int flags = AppFlags.mode;
        settings.setBlockNetworkImage(false);
        Context context = AppInit.appContext;
        // Preferences are created from the application context, so construction throws
        // IllegalStateException if AppInit.appContext has not been set yet.
        if (context == null) {
            throw new IllegalStateException();
        }
        int defaultZoom = DialogUtil.limit;
        SharedPreferences pref = DialogUtil.prefs;
        webKey();
        SystemClock.elapsedRealtime();
        // DialogUtil.prefs is a shared static created on first use, so every caller reads the same
        // "spn" file.
        if (pref == null) {
            DialogUtil.prefs = context.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences zoomPrefs = DialogUtil.prefs;
        webKey();
        traceWebCall("ts", "ts");
        // A stored "ts" value takes priority; DialogUtil.limit is used only as the default when
        // nothing is stored.
        DialogUtil.limit = zoomPrefs.getInt("ts", defaultZoom);
        // Any stored zoom below 50 is replaced by 100 and written back immediately with commit, so
        // the next start reads 100; for example, a stored 40 becomes 100, while 50 is kept.
        if (DialogUtil.limit < 50) {
            DialogUtil.limit = 100;
            Context appContext = AppInit.appContext;
            if (appContext == null) {
                throw new IllegalStateException();
            }
            int newZoom = DialogUtil.limit;
            if (DialogUtil.prefs == null) {
                DialogUtil.prefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            DialogUtil.prefs.edit().putInt("ts", newZoom).commit();
        }
        // Text zoom is a percentage, so 100 means normal text size.
        settings.setTextZoom(DialogUtil.limit);
        WebSettings settings1 = webView.getSettings();
        settings1.setJavaScriptEnabled(true);
        settings1.setJavaScriptCanOpenWindowsAutomatically(true);
        settings1.setAllowFileAccess(true);
        settings1.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings1.setSupportZoom(false);
        // With zoom support and zoom controls off, pinch zoom is disabled, and text size comes
        // only from the text zoom set above.
        settings1.setBuiltInZoomControls(false);
        settings1.setDisplayZoomControls(false);
        // A wide viewport together with overview mode fits the page width to the screen when a
        // page loads.
        settings1.setUseWideViewPort(true);
        settings1.setSupportMultipleWindows(false);
        settings1.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        webKey();
        traceWebCall("", "");
        // An empty AppConfig.userAgent keeps the WebView's default agent string.
        if (!"".equals(userAgent)) {
            settings1.setUserAgentString(AppConfig.userAgent);
        }
        settings1.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // When caching is off, every load goes to the network and cached responses are ignored.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            settings1.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings1.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings1.setDatabaseEnabled(true);
        settings1.setDomStorageEnabled(true);
        settings1.setGeolocationEnabled(true);
        settings1.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context ctx = webView.getContext();
        ctx = ctx.getApplicationContext();
        webKey();
        String dirName = "w7nHmsSVZcecxJF3N3BteEkxalljU0RZMkZqYUdWalljU0R4NXJEdWNTUGXHnMSR7p+IYsSB";
        traceWebCall(dirName, dirName);
        // The directory name is decoded the same way as the interface name; getDir creates the
        // directory if it is missing.
        dirName = StringDecoder.decodeUrl(decodeText(dirName));
        java.io.File dir = ctx.getDir(dirName, 4);
        dir.getPath();
        ctx = webView.getContext();
        String dbName = "xatixINlx5zEkXc3bkhtc1NQWTJIRWcyUmhkR0ZpWVhObFkySEVnOGVXdzdyRWtRPT1lx5zEke6fiGHEgw==";
        webKey();
        Locale.getDefault();
        String dbFilePath = StringDecoder.decodeUrl(decodeText(dbName));
        java.io.File dbDir = ctx.getDir(dbFilePath, 4);
        String dbPath = dbDir.getPath();
        // Web databases are stored under the directory that getDir returns for the second decoded
        // name.
        settings1.setDatabasePath(dbPath);
        settings1.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings1.setLoadsImagesAutomatically(true);
        settings1.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(0x56, 0x92, 0xa5));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached last, once every setting is in place.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClientHandler);
        webKey();
    }

    // Base64-decodes the input and returns the part after the separator; on failure returns the input unchanged
    public static String decodeText(String encoded) {
        // Performs the same split and unescape steps as the other decode helpers, with its own
        // separator; input that is not Base64 or lacks the separator is returned unchanged from
        // the catch.
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            String decodedString = new String(decoded);
            webKey();
            traceWebCall("e\u01dc\u0111", "e\u01dc\u0111");
            String[] split = decodedString.split("e\u01dc\u0111");
            Runtime.getRuntime();
            String value = split[1];
            Runtime.getRuntime();
            webKey();
            traceWebCall("\\'", "\\'");
            webKey();
            Executors.defaultThreadFactory();
            value = value.replace("\\'", "'");
            System.currentTimeMillis();
            webKey();
            traceWebCall("\\n", "\\n");
            webKey();
            Locale.getDefault();
            value = value.replace("\\n", "\n");
            Runtime.getRuntime();
            webKey();
            SystemClock.elapsedRealtime();
            webKey();
            traceWebCall("", "");
            value = value.replace("\\r", "");
            VelocityTracker.obtain();
            webKey();
            return value;
        } catch (Exception e) {
            webKey();
            return encoded;
        }
    }

    // Intentionally does nothing
    public static void traceWebCall(String b64, String keyMatch) {
    }

    public static String webKey() {
        return "odsbbe9sugdq8eyfy2fat4py";
    }

    public final void animateProgress(int start, int end, int duration) {
        // Update listeners are removed before cancel so the old animator stops delivering values;
        // its state listener stays attached and receives the cancel and end callbacks that cancel
        // sends. An animator that has already finished is simply replaced.
        if (progressAnimator != null) {
            if (progressAnimator.isRunning()) {
                progressAnimator.removeAllUpdateListeners();
                progressAnimator.cancel();
            }
        }
        // For example, animateProgress(20, 80, 300) emits integers from 20 to 80 over 300 ms, and
        // the decelerating interpolator makes early steps larger than later ones.
        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new AnimatorUpdateListener(0, this));
        progressAnimator.addListener(new AnimatorStateListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new android.view.animation.DecelerateInterpolator());
        progressAnimator.start();
        webKey();
    }
}
