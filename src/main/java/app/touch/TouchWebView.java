/*
 * A WebView built on DecodingWebView, so its constructor inherits the clickable inner view and the
 * TouchConsumer listener. It adds the same touch routing as GestureWebView: each event goes first
 * to a listener stored through setOnTouchListenerWebview, and parents are barred from
 * intercepting. Only drags that began in the left fifth of the screen lift that bar.
 * canScrollHorizontally measures room from the scroll offset and range, and decodeText3 is the
 * shared Base64 decode with a separator split and unescaping.
 */
package app.touch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.browser.view.DecodingWebView;
import app.browser.BrowserActivity;

import java.util.Collections;
import java.util.Locale;

import app.dialog.DialogUtil;

public class TouchWebView extends DecodingWebView {

    public float touchStartX;
    public View.OnTouchListener touchListener;

    public TouchWebView(Context context, AttributeSet attrs) {
        // super installs TouchConsumer(2) on the inner view, so this class sets no View touch
        // listener of its own.
        super(context, attrs);
        marker3();
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it
    public static String decodeText3(String data) {
        String str;
        try {
            Thread.currentThread();
            byte[] value = Base64.decode(data, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            str = new String(value);
            marker3();
            recordPair3("fb\u0105", "fb\u0105");
            String[] parts = str.split("fb\u0105");
            Collections.emptySet();
            // A missing separator makes parts[1] out of range. That case and malformed Base64 both
            // return data unchanged.
            str = parts[1];
        } catch (Exception ex) {
            marker3();
            return data;
        }

        Locale.getDefault();
        marker3();
        recordPair3("\\'", "\\'");
        marker3();
        recordPair3("'", "'");
        // Unescaping runs quote, then newline, then carriage return. For example, a\'b\r\nc
        // becomes a'b, a newline, then c.
        str = str.replace("\\'", "'");
        Resources.getSystem();
        marker3();
        recordPair3("\\n", "\\n");
        marker3();
        recordPair3("\n", "\n");
        str = str.replace("\\n", "\n");
        Collections.emptyList();
        marker3();
        recordPair3("\\r", "\\r");
        marker3();
        recordPair3("", "");
        str = str.replace("\\r", "");
        marker3();
        return str;
    }

    public static void recordPair3(String original, String updated) {
    }

    public static String marker3() {
        return "niwfg00puv1jr9svzjhw7mkuine4ipca7ubvnr";
    }

    @Override
    public final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        marker3();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        marker3();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Barring interception first means every event other than a move keeps the parent out.
        requestDisallowInterceptTouchEvent(true);
        if (this.touchListener != null) {
            // Called for every event before the switch. Its result is not used, so the event still
            // reaches the WebView.
            this.touchListener.onTouch(this, event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                // Raw X is in screen coordinates, which matches the screen width it is compared
                // with on a move.
                this.touchStartX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // a move that began in the left fifth may be taken over by the parent
                if (this.touchStartX < 1.0F * DialogUtil.screenWidth / 5.0F) {
                    // Once a gesture started near the edge, each of its moves allows interception
                    // again, since touchStartX changes only on the next down.
                    requestDisallowInterceptTouchEvent(false);
                } else {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public void setOnTouchListenerWebview(View.OnTouchListener l) {
        // This listener is separate from the View touch listener that DecodingWebView sets, and
        // only dispatchTouchEvent calls it.
        this.touchListener = l;
        marker3();
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int offset = this.computeHorizontalScrollOffset();
        int range = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
        // A zero range means the content is exactly as wide as the view, so no horizontal
        // scrolling is reported in either direction.
        if (range == 0) {
            return false;
        } else {
            // With a range of 200 and direction 1, an offset of 198 gives true and 199 gives
            // false. With direction -1, any offset above 0 gives true.
            return direction < 0 ? offset > 0 : offset < range - 1;
        }
    }

    public void setParent(int parent) {
       marker3();
    }

    public void setWebViewPage(BrowserActivity page) {
       marker3();
    }
}
