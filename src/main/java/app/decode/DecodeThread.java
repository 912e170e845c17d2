/*
 * Runs barcode decoding on a dedicated looper thread. The constructor builds the decode hints:
 * every format from the three BarcodeFormats groups, plus the gesture registry as the result-point
 * callback. run() then creates the DecodeHandler with those hints on this thread and releases
 * initLatch. Other threads must wait on the latch before reading handler. A static helper is also
 * included that turns a Base64 string with a separator into plain text.
 */
package app.decode;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import app.gesture.GestureRegistry;
import app.flash.activity.FlashlightActivity;
import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DecodeThread extends Thread {

    public final FlashlightActivity activity;
    /**
     * Holds exactly two hints, POSSIBLE_FORMATS and NEED_RESULT_POINT_CALLBACK, and is handed to
     * the DecodeHandler created in run().
     */
    public final Hashtable hints;
    /**
     * Has a count of one and is released only after handler is assigned, so awaiting it guarantees
     * handler is no longer null.
     */
    public final CountDownLatch initLatch;
    public DecodeHandler handler;

    public DecodeThread(FlashlightActivity flashlightActivity, GestureRegistry gestureRegistry) {
        this.activity = flashlightActivity;
        this.initLatch = new CountDownLatch(1);
        Hashtable hashtable = new Hashtable(3);
        this.hints = hashtable;
        Vector vector = new Vector();
        // The groups are appended in order into a Vector, which keeps duplicates, so a format
        // present in two groups is listed twice.
        vector.addAll(BarcodeFormats.primaryFormats);
        vector.addAll(BarcodeFormats.secondaryFormats);
        vector.addAll(BarcodeFormats.extraFormats);
        hashtable.put(DecodeHintType.POSSIBLE_FORMATS, vector);
        hashtable.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, gestureRegistry);
        getTag();
    }

    public static void checkPair(String first, String second) {
    }

    // Base64-decodes the input, takes the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeString(String input) {
        String payload;
        try {
            TimeUnit.values();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String decoded = new String(bytes);
            getTag();
            checkPair("\u00fc\ue7c8\u0111", "\u00fc\ue7c8\u0111");
            // If the separator is absent, the split yields a single element and parts[1] throws. A
            // malformed Base64 input also throws. Both are caught and return the input unchanged.
            String[] parts = decoded.split("\u00fc\ue7c8\u0111");
            ViewConfiguration.getPressedStateDuration();
            payload = parts[1];
        } catch (Exception e) {
            getTag();
            return input;
        }
        Looper.getMainLooper();
        getTag();
        checkPair("\\'", "\\'");
        getTag();
        checkPair("'", "'");
        // Escaped quotes are restored first, then escaped line feeds, and escaped carriage returns
        // are dropped; for example a payload of a\'b\nc\r becomes a'b, a line break, then c.
        String unescapedQuotes = payload.replace("\\'", "'");
        System.currentTimeMillis();
        getTag();
        checkPair("\\n", "\\n");
        getTag();
        checkPair("\n", "\n");
        String unescapedNewlines = unescapedQuotes.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        getTag();
        checkPair("\\r", "\\r");
        getTag();
        System.currentTimeMillis();
        String result = unescapedNewlines.replace("\\r", "");
        TimeUnit.values();
        getTag();
        return result;
    }

    public static String getTag() {
        return "wwf1mj9srxhkae7wd5wen3ay0u2tn8zraalslpg8cq7ooe4k";
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // prepare() must come before the handler is built so that the handler binds to this
        // thread's looper rather than the caller's.
        Looper.prepare();
        this.handler = new DecodeHandler(this.activity, this.hints);
        this.initLatch.countDown();
        // loop() blocks until the looper quits, so anything after it runs only at shutdown.
        Looper.loop();
        getTag();
    }
}
