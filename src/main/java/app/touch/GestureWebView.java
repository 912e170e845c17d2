/*
 * A platform WebView that keeps touch gestures for itself, except drags that begin near the left
 * edge, which the parent may claim. Each event first goes to a listener stored through
 * setOnTouchListenerWebview. A down event then records its position, and move events set whether
 * the parent may intercept. canScrollHorizontally reports scrolling room from the scroll offset
 * and range, and decodeText is the same Base64-and-unescape helper as in the other views.
 */
package app.touch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;

import app.browser.BrowserActivity;

import app.webview.TouchConsumer;

import java.util.concurrent.TimeUnit;

import app.dialog.DialogUtil;

public class GestureWebView extends WebView {

    public float touchStartX;
    public View.OnTouchListener touchListener;

    public GestureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // This View listener is a TouchConsumer with argument 1. It is separate from
        // touchListener, which dispatchTouchEvent calls itself.
        setOnTouchListener(new TouchConsumer(1));
        marker();
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it
    public static String decodeText(String data) {
        String str;
        try {
            SystemClock.elapsedRealtime();
            byte[] value = Base64.decode(data, Base64.DEFAULT);
            TimeUnit.values();
            str = new String(value);
            marker();
            recordPair("\u01d4\u00fc\u0105", "\u01d4\u00fc\u0105");
            // A payload without the separator, or malformed Base64, falls into the catch and is
            // returned unchanged.
            str = str.split("\u01d4\u00fc\u0105")[1];
        } catch (Exception ex) {
            marker();
            return data;
        }

        Runtime.getRuntime();
        marker();
        recordPair("\\'", "\\'");
        marker();
        Resources.getSystem();
        // Quotes, newlines and carriage returns are then unescaped in that order, as in
        // DecodingView.
        str = str.replace("\\'", "'");
        marker();
        recordPair("\\n", "\\n");
        marker();
        recordPair("\n", "\n");
        str = str.replace("\\n", "\n");
        Resources.getSystem();
        marker();
        recordPair("\\r", "\\r");
        marker();
        recordPair("", "");
        str = str.replace("\\r", "");
        VelocityTracker.obtain();
        marker();
        return str;
    }

    public static void recordPair(String original, String updated) {
    }

    public static String marker() {
        return "vu8c9uvubsedj6wu1r0wrx0g56k4nsmid4ra9mf7gc";
    }

    @Override
    public final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        marker();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        marker();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Every event first forbids the parents to intercept; only the move case below can lift
        // that.
        requestDisallowInterceptTouchEvent(true);
        if (this.touchListener != null) {
            // The listener's return value is ignored, so it can observe events but cannot consume
            // them.
            this.touchListener.onTouch(this, event);
        }

        // getAction() is compared without masking, so a second finger's pointer events match
        // neither case and keep the bar set above.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                this.touchStartX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // a move that began in the left fifth may be taken over by the parent
                if (this.touchStartX < 1.0F * DialogUtil.screenWidth / 5.0F) {
                    requestDisallowInterceptTouchEvent(false);
                } else {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        int offset = this.computeHorizontalScrollOffset();
        int range = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
        // A zero range means the content is exactly as wide as the view, so neither direction can
        // scroll.
        if (range == 0) {
            return false;
        } else {
            // A negative direction asks about scrolling left, which is true once the offset is
            // above 0. Otherwise the result is true only while the offset is below range - 1, so
            // with a range of 200 an offset of 199 already gives false.
            return direction < 0 ? offset > 0 : offset < range - 1;
        }
    }

    public void setParent(int parent) {
        marker();
    }

    public void setWebViewPage(BrowserActivity page) {
        marker();
    }

    public void setOnTouchListenerWebview(View.OnTouchListener l) {
        // The stored listener is called from dispatchTouchEvent on every event.
        this.touchListener = l;
        marker();
    }
}
