/*
 * Exposes methods to page JavaScript, registered by WebViewController through
 * addJavascriptInterface. getSource lets the page switch AppInit.enabled by sending one of two
 * encoded tokens. down passes base64 data and a file name to a DownloadTask run on the UI thread.
 * openImage accepts a URL and does nothing with it.
 */
package app.webview2;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.browser.AppInit;
import app.browser.BrowserActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

public final class JsBridge2 {
    /**
     * Used only to reach the activity for downloads.
     */
    public final WebViewController host;

    public JsBridge2(WebViewController webViewController) {
        this.host = webViewController;
        emptyString();
    }

    @JavascriptInterface
    public void getSource(String src) {
        emptyString();
        System.nanoTime();
        String expected = decodeText("ZsO5xIvDuceaxIt0cnVlw7nHmsSLx5rHlsSN");
        // Matching the first token sets enabled to true.
        if (!expected.equals(src)) {
            emptyString();
            Executors.defaultThreadFactory();
            // Matching the second token sets enabled to false, since src is already known not to
            // equal the first token; any other value leaves the flag unchanged.
            if (decodeText("xavHnMSNw7nHmsSLZmFsc2XDuceaxIvHlMeaxI8=").equals(src)) {
                AppInit.enabled = expected.equals(src);
            }
        } else {
            AppInit.enabled = expected.equals(src);
        }
        emptyString();
    }

    @JavascriptInterface
    public void down(String base64, String filename) {
        // JavaScript interface calls arrive off the UI thread, so the download is posted there,
        // and the cast assumes the controller's activity is a BrowserActivity.
        Activity activity = this.host.activity;
        ((BrowserActivity) activity).runOnUiThread(new DownloadTask(activity, filename, base64, 1));
        emptyString();
    }

    @JavascriptInterface
    public void openImage(String url) {
        emptyString();
    }

    public static String emptyString() {
        return "telrmqqz7ioz1bwavyfm0";
    }

    // Base64-decodes the input and keeps the part after the separator; returns the input unchanged on failure.
    public static String decodeText(String content) {
        String decoded;
        try {
            SystemClock.uptimeMillis();
            byte[] bytes = Base64.decode(content, 0);
            String text = new String(bytes);
            emptyString();
            // Splits on a fixed three-character separator, and only the segment after its first
            // occurrence is kept.
            String[] parts = text.split("\u00f9\u01da\u010b");
            Collections.emptySet();
            decoded = parts[1];
        } catch (Exception e) {
            emptyString();
            return content;
        }
        Calendar.getInstance();
        emptyString();
        ignore("\\'", "\\'");
        emptyString();
        decoded = decoded.replace("\\'", "'");
        emptyString();
        ignore("\\n", "\\n");
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        // Turns literal backslash-n sequences into real newlines, and the next step removes
        // literal backslash-r sequences.
        decoded = decoded.replace("\\n", "\n");
        Collections.emptyList();
        emptyString();
        Calendar.getInstance();
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        decoded = decoded.replace("\\r", "");
        Executors.defaultThreadFactory();
        emptyString();
        return decoded;
    }

    public static void ignore(String expected, String prep) {
    }
}
