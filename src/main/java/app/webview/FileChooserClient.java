/*
 * Connects the X5 WebView's file-picker requests to a FileChooserActivity. The newer
 * onShowFileChooser stores the page's ValueCallback in the activity's filePathCallback field, and
 * the legacy openFileChooser stores it in fileCallback. Both then call
 * FileChooserActivity.openFileChooser on the same host activity. The class also carries the same
 * static Base64 decoder: it keeps the part after a fixed separator, unescapes it and returns the
 * input unchanged when decoding or splitting fails.
 */
package app.webview;

import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.browser.FileChooserActivity;

import java.util.Collections;

public final class FileChooserClient extends WebChromeClient {
    public final FileChooserActivity host;

    public FileChooserClient(FileChooserActivity activity) {
        host = activity;
        tag();
    }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decode(String encoded) {
        String payload;
        try {
            Thread.currentThread();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Collections.emptyList();
            String text = new String(bytes);
            tag();
            System.nanoTime();
            // A missing separator makes index 1 out of range, and the catch then returns the
            // encoded input rather than a partial result.
            payload = text.split("d\u00fc\u010f")[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        System.currentTimeMillis();
        tag();
        ignore("\\'", "\\'");
        tag();
        ignore("'", "'");
        // The replacements run in a fixed order. An escaped quote becomes a plain quote, each
        // literal backslash-n becomes a line break, and each backslash-r is removed, so a\'b\r
        // decodes to a'b.
        String unquoted = payload.replace("\\'", "'");
        tag();
        ignore("\\n", "\\n");
        tag();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Looper.getMainLooper();
        tag();
        ignore("\\r", "\\r");
        tag();
        ignore("", "");
        String result = withNewlines.replace("\\r", "");
        Resources.getSystem();
        tag();
        return result;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        FileChooserActivity activity = host;
        // The callback is stored before the chooser is opened, so the activity already holds it
        // when the chooser starts.
        activity.filePathCallback = valueCallback;
        FileChooserActivity.openFileChooser(activity);
        // Returning true tells the engine that the app has taken over this file request and will
        // answer through the stored callback.
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
        FileChooserActivity activity = host;
        // This legacy entry point fills fileCallback rather than filePathCallback, so the activity
        // keeps the two callbacks in separate fields.
        activity.fileCallback = valueCallback;
        FileChooserActivity.openFileChooser(activity);
        tag();
    }

    public static void ignore(String a, String b) {}

    public static String tag() {

        return "d71nzy71dtl0hai9anpiupa35xilj3agxifk5j5fqg8";
    }
}
