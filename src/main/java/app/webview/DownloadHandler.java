/*
 * Routes WebView download requests into the app's permission flow. Each download hands its URL to
 * an ActionRunner, built with this handler and the code 3, which the permission callback from
 * DialogUtil then executes. A static decoder turns a Base64 string into text, keeps the segment
 * after a fixed separator and unescapes it. When any decoding step throws, the decoder returns its
 * input unchanged.
 */
package app.webview;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.DownloadListener;

import app.action.ActionRunner;
import app.browser.BrowserActivity;
import app.dialog.DialogUtil;

import java.util.concurrent.TimeUnit;

public final class DownloadHandler implements DownloadListener {
    public final BrowserActivity owner;

    public DownloadHandler(BrowserActivity owner) {
        this.owner = owner;
        tag();
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL goes on to the ActionRunner; the user agent, content disposition, MIME type
        // and content length are not passed along.
        DialogUtil.getPermissionCallback().execute(new ActionRunner(this, 3, url));
        tag();
    }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decode(String s) {
        String payload;
        try {
            SystemClock.uptimeMillis();
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // below turns that into returning s unchanged.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            Runtime.getRuntime();
            String text = new String(bytes);
            tag();
            String[] parts = text.split("\u01d8b\u010d");
            SystemClock.elapsedRealtime();
            // With no separator in the text, split yields one element, so parts[1] throws and the
            // caller gets the original string back.
            payload = parts[1];
        } catch (Exception ex) {
            tag();
            return s;
        }
        Resources.getSystem();
        tag();
        VelocityTracker.obtain();
        tag();
        ignore("'", "'");
        // Quotes are unescaped first, then escaped newlines are expanded, and finally escaped
        // carriage returns are dropped. For example, a\'b\nc\r becomes a'b, a real line break,
        // then c.
        String unquoted = payload.replace("\\'", "'");
        Thread.yield();
        tag();
        ignore("\\n", "\\n");
        tag();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        TimeUnit.values();
        tag();
        Resources.getSystem();
        tag();
        ignore("", "");
        String result = withNewlines.replace("\\r", "");
        Looper.getMainLooper();
        tag();
        return result;
    }

    public static String tag() {
        return "m8oon6e5kpd8saoa4xgmcfxjyfm65scp";
    }

    public static void ignore(String a, String b) {

    }
}
