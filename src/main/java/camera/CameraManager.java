/*
 * Opens the camera on a preview surface and configures it through CameraConfig. The camera field
 * is static, so every manager shares one open Camera. Each manager creates its preview and
 * autofocus callbacks once. computeFramingRect gives a result only after openDriver has filled the
 * screen size.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import java.io.IOException;

// The one camera of the scanner: opens it on the preview surface, keeps its settings and the two callbacks
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;

    public final Context context;
    public final CameraConfig cameraConfig;
    public final boolean oneShot;
    public final PreviewFrameCallback previewCallback;
    public final AutoFocusCallback autoFocusCallback;
    public boolean previewing;
    public boolean initialized;
    // the framing rectangle in preview-frame coordinates (DecodeHandler fills it)
    public Rect framingRect;

    public CameraManager(Context context) {
        this.context = context;
        this.cameraConfig = new CameraConfig(context);
        // one-shot preview callbacks exist from Android 1.6 on
        this.oneShot = Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE;
        this.previewCallback = new PreviewFrameCallback(cameraConfig, oneShot);
        this.autoFocusCallback = new AutoFocusCallback();
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused, and only its preview surface is replaced.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                // Camera.open() returns null on a device without a back-facing camera. The caller
                // gets that case as an IOException.
                throw new IOException();
            }
        }
        camera.setPreviewDisplay(holder);
        // Sizes are chosen on the first open only; later opens reapply the stored
        // cameraResolution.
        if (!initialized) {
            initialized = true;
            cameraConfig.initFromCameraParameters(camera);
        }
        cameraConfig.setDesiredCameraParameters(camera);
    }

    // The square on the screen where a code is looked for: 3/4 of the narrow side, centred
    public Rect computeFramingRect() {
        Point screen = cameraConfig.screenResolution;
        if (screen == null) {
            // Returns null until openDriver has read the screen size.
            return null;
        }
        // A 1080×1920 screen gives side 810, left 135 and top 555, so the rectangle is
        // (135,555)-(945,1365).
        int side = Math.min(screen.x, screen.y) * 3 / 4;
        int left = (screen.x - side) / 2;
        int top = (screen.y - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
