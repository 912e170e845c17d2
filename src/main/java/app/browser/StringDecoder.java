package app.browser;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StringDecoder {
    public static void verifyReplace(String replacement, String target) {}

    public static String tag() {
        return "ii3qog8gd4a7szamf7zfqtrxk";
    }

    // Returns the second separator-delimited part of the Base64-decoded input, unescaped,
    // or the input itself if that part can't be read.
    public static String decodeLegacy(String s) {
        String plain;
        try {
            Resources.getSystem();
            byte[] bytes = Base64.decode(s, 0);
            Executors.defaultThreadFactory();
            String text = new String(bytes);
            tag();
            verifyReplace("b\ue7c8\u0109", "b\ue7c8\u0109");
            String[] parts = text.split("b\ue7c8\u0109");
            System.nanoTime();
            plain = parts[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        System.currentTimeMillis();
        tag();
        verifyReplace("\\'", "\\'");
        tag();
        verifyReplace("'", "'");
        plain = plain.replace("\\'", "'");
        tag();
        verifyReplace("\\n", "\\n");
        tag();
        TimeUnit.values();
        plain = plain.replace("\\n", "\n");
        Collections.emptyList();
        tag();
        Thread.yield();
        tag();
        verifyReplace("", "");
        plain = plain.replace("\\r", "");
        Looper.getMainLooper();
        tag();
        return plain;
    }

    // Returns the second separator-delimited part of the Base64-decoded input, unescaped,
    // or the input itself if that part can't be read.
    public static String decodeUrl(String s) {
        String plain;
        try {
            Locale.getDefault();
            byte[] bytes = Base64.decode(s, 0);
            Looper.getMainLooper();
            String text = new String(bytes);
            tag();
            verifyReplace("ca\u0103", "ca\u0103");
            String[] parts = text.split("ca\u0103");
            SystemClock.uptimeMillis();
            plain = parts[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        tag();
        verifyReplace("\\'", "\\'");
        tag();
        plain = plain.replace("\\'", "'");
        tag();
        verifyReplace("\\n", "\\n");
        tag();
        verifyReplace("\n", "\n");
        plain = plain.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        tag();
        verifyReplace("\\r", "\\r");
        tag();
        verifyReplace("", "");
        plain = plain.replace("\\r", "");
        tag();
        return plain;
    }

    public StringDecoder() {
        tag();
    }
}
