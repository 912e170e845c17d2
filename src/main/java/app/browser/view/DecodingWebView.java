/*
 * A WebView built on the SDK class it extends. Its constructor makes the inner view clickable and
 * sends its touches to a TouchConsumer with argument 2, and TouchWebView inherits this setup
 * through super. The static decodeText2 Base64-decodes a payload, keeps the text after a separator
 * and unescapes it, returning the input unchanged on any failure.
 */
package app.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import app.webview.TouchConsumer;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DecodingWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public DecodingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickability and the touch listener are set on the view returned by getView() rather
        // than on this object, so they apply to that inner view.
        getView().setClickable(true);
        getView().setOnTouchListener(new TouchConsumer(2));
        marker2();
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it
    public static String decodeText2(String data) {
        String str;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] value = Base64.decode(data, Base64.DEFAULT);
            Resources.getSystem();
            str = new String(value);
            marker2();
            Parcel.obtain();
            // Any failure returns data unchanged, such as malformed Base64 or a payload without
            // the separator, where index 1 is out of range. Text after a second separator is
            // dropped.
            str = str.split("\u016b\u01d4\u0103")[1];
        } catch (Exception ex) {
            marker2();
            return data;
        }

        marker2();
        recordPair("\\'", "\\'");
        marker2();
        recordPair("'", "'");
        // The order matches decodeText in DecodingView: backslash-quote becomes a quote, a literal
        // backslash-n becomes a newline, and a literal backslash-r is removed.
        str = str.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        marker2();
        recordPair("\\n", "\\n");
        marker2();
        Collections.emptySet();
        str = str.replace("\\n", "\n");
        Collections.emptySet();
        marker2();
        recordPair("\\r", "\\r");
        marker2();
        TimeUnit.values();
        str = str.replace("\\r", "");
        Locale.getDefault();
        marker2();
        return str;
    }

    public static void recordPair(String original, String updated) {
    }

    public static String marker2() {
        return "gjxkmq67yz4ywxlxrhyh1lenc4kf9u8pv3sr6uyfea";
    }

}
