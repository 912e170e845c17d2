package app.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;

import app.browser.view.DecodingWebView;

import app.webview.FileChooserClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FileChooserActivity extends Activity {
    public static void logReplace(String tag, String message) {}

    public ValueCallback filePathCallback;

    // the legacy openFileChooser's callback: it takes one Uri
    public ValueCallback fileCallback;

    public DecodingWebView webView;

    public FileChooserActivity() {
        tag();
    }

    public static void openFileChooser(FileChooserActivity activity) {
        tag();
        logReplace("", "");
        Intent intent = new Intent(StringDecoder.decodeUrl(decodeText("")));
        tag();
        System.nanoTime();
        intent.addCategory(StringDecoder.decodeUrl(decodeText("")));
        tag();
        ViewConfiguration.getPressedStateDuration();
        intent.setType("*/*");
        tag();
        logReplace("", "");
        activity.startActivityForResult(
            Intent.createChooser(intent, StringDecoder.decodeUrl(decodeText(""))), 0);
        tag();
    }

    // Returns the second separator-delimited part of the Base64-decoded input, with replacements
    // applied, or the input itself if that part can't be read.
    public static String decodeText(String s) {
        String plain;
        try {
            SystemClock.uptimeMillis();
            byte[] bytes = Base64.decode(s, 0);
            Parcel.obtain();
            String text = new String(bytes);
            tag();
            Thread.currentThread();
            plain = text.split("")[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        tag();
        logReplace("\\'", "\\'");
        tag();
        Collections.emptyList();
        plain = plain.replace("\\'", "'");
        tag();
        tag();
        VelocityTracker.obtain();
        plain = plain.replace("", "\n");
        TimeUnit.values();
        tag();
        Runtime.getRuntime();
        tag();
        logReplace("", "");
        plain = plain.replace("", "");
        Locale.getDefault();
        tag();
        return plain;
    }

    public static String tag() {
        return "";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
        if (requestCode == 0 && filePathCallback != null) {
            filePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
            filePathCallback = null;
        }
        if (requestCode == 0 && fileCallback != null) {
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }
        tag();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new FileChooserClient(FileChooserActivity.this));
        tag();
        Calendar.getInstance();
        webView.loadUrl(StringDecoder.decodeUrl(decodeText("")));
        tag();
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        tag();
    }
}
