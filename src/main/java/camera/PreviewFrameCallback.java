/*
 * Sends one preview frame to the handler as message messageId, with the preview width and height
 * as arg1 and arg2 and the bytes as obj. It then clears the handler, so later frames are dropped
 * until a handler is set again.
 */
package camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

// Hands the next preview frame (data, width, height) to the handler as message messageId, once
public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public final CameraConfig cameraConfig;
    public final boolean oneShot;
    public Handler handler;
    public int messageId;

    public PreviewFrameCallback(CameraConfig cameraConfig, boolean oneShot) {
        this.cameraConfig = cameraConfig;
        this.oneShot = oneShot;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = cameraConfig.cameraResolution;
        if (!oneShot) {
            // Without one-shot support, the repeating callback is removed here so frames stop
            // arriving.
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            handler.obtainMessage(messageId, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            handler = null;
        }
    }
}
