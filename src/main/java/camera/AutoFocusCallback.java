/*
 * After each autofocus pass, posts the success flag to the handler as message messageId 1.5 s
 * later. It then drops the handler, so handler and messageId must be set again before the next
 * pass or no message follows.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

// Tells the handler (message messageId, the focus result) to focus again after a pause
public final class AutoFocusCallback implements Camera.AutoFocusCallback {
    public static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    public Handler handler;
    public int messageId;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(messageId, success), AUTO_FOCUS_INTERVAL_MS);
            handler = null;
        }
    }
}
