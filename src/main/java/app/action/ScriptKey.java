package app.action;

import android.util.Base64;

import app.browser.BrowserActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class ScriptKey {
    public final ConfigHolder holder;

    public final BrowserActivity source;

    // Returns the second separator-delimited part of the Base64-decoded input, unescaped,
    // or the input itself if that part can't be read.
    public static String decodeText(String s) {
        String plain;
        try {
            byte[] bytes = Base64.decode(s, 0);
            Collections.emptySet();
            String text = new String(bytes);
            tag();
            String[] parts = text.split("\u01d4f\u010f");
            Collections.emptyList();
            plain = parts[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        Thread.yield();
        tag();
        verifyReplace("\\'", "\\'");
        tag();
        verifyReplace("'", "'");
        plain = plain.replace("\\'", "'");
        Calendar.getInstance();
        tag();
        verifyReplace("\\n", "\\n");
        tag();
        verifyReplace("\n", "\n");
        plain = plain.replace("\\n", "\n");
        TimeUnit.values();
        tag();
        verifyReplace("\\r", "\\r");
        tag();
        verifyReplace("", "");
        plain = plain.replace("\\r", "");
        System.currentTimeMillis();
        tag();
        return plain;
    }

    public static void verifyReplace(String replacement, String target) {}

    public static String tag() {
        return "il78rwmj7sltxs8";
    }

    public ScriptKey(BrowserActivity source, ConfigHolder holder) {
        this.source = source;
        this.holder = holder;
        tag();
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof ScriptKey
            && ((ScriptKey) other).source == source
            && holder.equals(((ScriptKey) other).holder);
    }

    @Override
    public final int hashCode() {
        return source.hashCode() + holder.value.hashCode();
    }
}
