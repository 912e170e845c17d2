/*
 * Exposes methods to page JavaScript through the WebView that WebPageController registers it on.
 * down passes a Base64 payload and a file name to a DownloadTask run on the UI thread. getSource
 * sets the global AppInit.enabled flag when the page passes one of two keys that decodeField
 * recovers from embedded constants. decodeField is the shared helper for turning those encoded
 * constants into plain text.
 */
package app.webview2;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.browser.AppInit;
import app.browser.BrowserActivity;

public final class JsBridge {
    public static String bridgeKey() {
        return "wxelobngru2ereu0dxav64omxel9cb8yzwhlo9n4";
    }

    /**
     * Supplies the Activity used for downloads; it must be a BrowserActivity, or down fails with
     * ClassCastException.
     */
    public final WebPageController webController;

    public JsBridge(WebPageController controller) {
        webController = controller;
        bridgeKey();
    }

    @JavascriptInterface
    public void down(String base64, String filename) {
        Activity activity = webController.activity;
        ((BrowserActivity) activity).runOnUiThread(new DownloadTask(activity, filename, base64, 0));
        bridgeKey();
    }

    @JavascriptInterface
    public void getSource(String key) {
        bridgeKey();
        traceCall("x5zHlsSH7p+Iw7zEh3RydWXun4jDvMSHZMeUxIk=", "x5zHlsSH7p+Iw7zEh3RydWXun4jDvMSHZMeUxIk=");
        // If decoding fails, the encoded literal itself becomes the expected key.
        String keyTrue = decodeField("x5zHlsSH7p+Iw7zEh3RydWXun4jDvMSHZMeUxIk=");
        // Trace: a key equal to the first decoded value sets enabled to true. A key equal only to
        // the second sets it to false, because keyTrue.equals(key) is false in that branch. Any
        // other key, including null, leaves enabled unchanged.
        if (!keyTrue.equals(key)) {
            bridgeKey();
            traceCall("YskEiXywo0pOuDEPPpInl4Fex9pClSBKs1kFniCM", "YskEiXywo0pOuDEPPpInl4Fex9pClSBKs1kFniCM");
            String keyFalse = decodeField("YskEiXywo0pOuDEPPpInl4Fex9pClSBKs1kFniCM");
            if (keyFalse.equals(key)) {
                AppInit.enabled = keyTrue.equals(key);
            }
        } else {
            AppInit.enabled = keyTrue.equals(key);
        }
        bridgeKey();
    }

    @JavascriptInterface
    public void openImage(String url) {
        webController.getClass();
        bridgeKey();
    }

    // Base64-decodes the input and returns the part after the separator; on failure returns the input unchanged
    public static String decodeField(String encoded) {
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] decoded = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
            System.nanoTime();
            String decodedString = new String(decoded);
            bridgeKey();
            traceCall("\uE7C8ü\u0107", "\uE7C8ü\u0107");
            // Uses the same split and unescape steps as the other decode helpers but with its own
            // separator; input without the separator throws, and the encoded text is returned
            // unchanged.
            String[] split = decodedString.split("\uE7C8ü\u0107");
            System.currentTimeMillis();
            String value = split[1];
            SystemClock.elapsedRealtime();
            bridgeKey();
            ViewConfiguration.getPressedStateDuration();
            bridgeKey();
            traceCall("'", "'");
            value = value.replace("\\'", "'");
            ViewConfiguration.getLongPressTimeout();
            bridgeKey();
            traceCall("\\n", "\\n");
            bridgeKey();
            traceCall("\n", "\n");
            value = value.replace("\\n", "\n");
            bridgeKey();
            traceCall("\\r", "\\r");
            bridgeKey();
            Looper.getMainLooper();
            // The final result is stored back into decodedString before being returned.
            decodedString = value.replace("\\r", "");
            bridgeKey();
            return decodedString;
        } catch (Exception e) {
            bridgeKey();
            return encoded;
        }
    }

    // Intentionally does nothing
    public static void traceCall(String b64, String keyMatch) {
    }
}
