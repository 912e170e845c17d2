/*
 * Exposes four methods to page JavaScript through @JavascriptInterface. Each one acts only when
 * the MainActivity's web view returns an X5 extension: it shows a long toast, builds a Bundle
 * holding two boolean flags and one int, and passes the Bundle to invokeMiscMethod on that
 * extension. The toast text, every key and the method name come from the local decode, passed
 * through StringDecoder.decodeUrl. The four handlers differ only in the values they put.
 */
package app.webview;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.browser.MainActivity;
import app.browser.StringDecoder;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class JsBridge {
    public final MainActivity host;

    public JsBridge(MainActivity activity) {
        this.host = activity;
        tag();
    }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decode(String encoded) {
        String payload;
        try {
            // If Base64 decoding or the split below fails, the catch returns the encoded input as
            // it was.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Thread.yield();
            String text = new String(bytes);
            tag();
            String[] parts = text.split("");
            SystemClock.elapsedRealtime();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        TimeUnit.values();
        tag();
        Thread.yield();
        tag();
        ignore("'", "'");
        String unquoted = payload.replace("\\'", "'");
        System.nanoTime();
        tag();
        Locale.getDefault();
        tag();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        tag();
        Resources.getSystem();
        tag();
        ignore("", "");
        String result = withNewlines.replace("", "");
        Thread.yield();
        tag();
        return result;
    }

    @JavascriptInterface
    public void onCustomButtonClicked() {
        MainActivity activity = host;
        // When there is no X5 extension, the whole action is skipped: the page gets no toast and
        // no misc method is invoked.
        if (activity.webView.getX5WebViewExtension() != null) {
            tag();
            ignore("", "");
            Toast.makeText(activity, StringDecoder.decodeUrl(decode("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            tag();
            Calendar.getInstance();
            // This handler sends the first flag true, the second false and the int 2. Bundle keeps
            // one value per key, so if two decoded keys are equal, the later put replaces the
            // earlier one.
            bundle.putBoolean(StringDecoder.decodeUrl(decode("")), true);
            tag();
            ignore("", "");
            bundle.putBoolean(StringDecoder.decodeUrl(decode("")), false);
            tag();
            Resources.getSystem();
            bundle.putInt(StringDecoder.decodeUrl(decode("")), 2);
            tag();
            ignore("", "");
            // The extension is fetched again here rather than reused from the null check, so this
            // call relies on the web view still returning it.
            activity.webView.getX5WebViewExtension().invokeMiscMethod(StringDecoder.decodeUrl(decode("")), bundle);
        }
        tag();
    }

    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        MainActivity activity = host;
        if (activity.webView.getX5WebViewExtension() != null) {
            tag();
            Resources.getSystem();
            Toast.makeText(activity, StringDecoder.decodeUrl(decode("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            tag();
            ignore("", "");
            // Compared with the custom button, the flags are reversed: the first is false and the
            // second true, while the int stays 2.
            bundle.putBoolean(StringDecoder.decodeUrl(decode("")), false);
            tag();
            bundle.putBoolean(StringDecoder.decodeUrl(decode("")), true);
            tag();
            SystemClock.uptimeMillis();
            bundle.putInt(StringDecoder.decodeUrl(decode("")), 2);
            tag();
            ignore("", "");
            activity.webView.getX5WebViewExtension().invokeMiscMethod(StringDecoder.decodeUrl(decode("")), bundle);
        }
        tag();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        MainActivity activity = host;
        if (activity.webView.getX5WebViewExtension() != null) {
            tag();
            Collections.emptyList();
            Toast.makeText(activity, StringDecoder.decodeUrl(decode("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            tag();
            // Both flags are false here, and this is the only handler that sends the int 1.
            bundle.putBoolean(StringDecoder.decodeUrl(decode("")), false);
            tag();
            Collections.emptySet();
            bundle.putBoolean(StringDecoder.decodeUrl(decode("")), false);
            tag();
            Locale.getDefault();
            bundle.putInt(StringDecoder.decodeUrl(decode("")), 1);
            tag();
            ignore("", "");
            activity.webView.getX5WebViewExtension().invokeMiscMethod(StringDecoder.decodeUrl(decode("")), bundle);
        }
        tag();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        MainActivity activity = host;
        if (activity.webView.getX5WebViewExtension() != null) {
            tag();
            Calendar.getInstance();
            Toast.makeText(activity, StringDecoder.decodeUrl(decode("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            tag();
            Resources.getSystem();
            // Both flags are false and the int is 2. These values differ from the page-video
            // handler only in the int.
            bundle.putBoolean(StringDecoder.decodeUrl(decode("")), false);
            tag();
            VelocityTracker.obtain();
            bundle.putBoolean(StringDecoder.decodeUrl(decode("")), false);
            tag();
            VelocityTracker.obtain();
            bundle.putInt(StringDecoder.decodeUrl(decode("")), 2);
            tag();
            ignore("", "");
            // The Bundle goes to invokeMiscMethod in the same way as in the other three handlers;
            // which misc method runs depends only on the decoded name.
            activity.webView.getX5WebViewExtension().invokeMiscMethod(StringDecoder.decodeUrl(decode("")), bundle);
        }
        tag();
    }

    public static void ignore(String a, String b) {

    }

    public static String tag() {
        return "";
    }
}
