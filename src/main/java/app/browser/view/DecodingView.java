/*
 * A custom view whose static decodeText turns a Base64 payload into text. It decodes the bytes,
 * keeps only the segment after a fixed separator and undoes three escapes. If decoding or
 * splitting fails, it returns the input unchanged.
 */
package app.browser.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Collections;

import ui.BaseView;

public class DecodingView extends BaseView {

    public DecodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker();
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it
    public static String decodeText(String data) {
        String str;
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into
            // returning data as it was given.
            byte[] value = Base64.decode(data, Base64.DEFAULT);
            Collections.emptyList();
            str = new String(value);
            marker();
            String[] parts = str.split("\u00fc\u016b\u0103");
            ViewConfiguration.getLongPressTimeout();
            // Only the second segment is kept, and text after a further separator is lost. With no
            // separator the array has one element, so parts[1] throws and the catch returns data
            // unchanged.
            str = parts[1];
        } catch (Exception ex) {
            marker();
            return data;
        }

        Collections.emptyList();
        marker();
        marker();
        recordPair("'", "'");
        // Escapes are undone in this order: backslash-quote becomes a quote, a literal backslash-n
        // becomes a newline, then a literal backslash-r is dropped. For example, it\'s\r\nok
        // becomes it's, a newline, then ok.
        str = str.replace("\\'", "'");
        Looper.getMainLooper();
        marker();
        recordPair("\\n", "\\n");
        marker();
        recordPair("\n", "\n");
        str = str.replace("\\n", "\n");
        Calendar.getInstance();
        marker();
        marker();
        Thread.yield();
        str = str.replace("\\r", "");
        marker();
        return str;
    }

    public static void recordPair(String original, String updated) {
    }

    public static String marker() {
        return "rmh1mm9kv50d13qkyg9yrme6twnl9mf7sa2nc";
    }

}
