package app.action;

import android.os.Looper;
import android.util.Base64;
import android.view.ViewConfiguration;

import app.browser.BrowserActivity;

import java.util.Locale;

public final class ErrorRecord {
    // Returns the second separator-delimited part of the Base64-decoded input, unescaped,
    // or the input itself if that part can't be read.
    public static String decodeText(String s) {
        String plain;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(s, 0);
            Locale.getDefault();
            String text = new String(bytes);
            tag();
            System.currentTimeMillis();
            String[] parts = text.split("\u00f9\u00fc\u010f");
            Thread.currentThread();
            plain = parts[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        Thread.yield();
        tag();
        verifyReplace("\\'", "\\'");
        tag();
        Looper.getMainLooper();
        plain = plain.replace("\\'", "'");
        System.currentTimeMillis();
        tag();
        System.currentTimeMillis();
        tag();
        verifyReplace("\n", "\n");
        plain = plain.replace("\\n", "\n");
        tag();
        ViewConfiguration.getPressedStateDuration();
        tag();
        plain = plain.replace("\\r", "");
        Looper.getMainLooper();
        tag();
        return plain;
    }
    public final BrowserActivity source;

    public static void verifyReplace(String replacement, String target) {}

    public static String tag() {
        return "a674yprv5s3nu6e7wsjseg4";
    }

    public final Throwable error;
    public final Object value;

    public ErrorRecord(Throwable error, Object value, BrowserActivity source) {
        this.error = error;
        this.value = value;
        this.source = source;
        tag();
    }
}
