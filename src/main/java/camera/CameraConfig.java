/*
 * Reads the camera's preview format and the display size, and picks the supported preview size
 * closest to the screen. It then applies that size with a 90° display turn.
 * initFromCameraParameters must run before setDesiredCameraParameters, which reads
 * cameraResolution.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

// The screen size and the camera's preview size and format; the preview is shown turned to portrait
public final class CameraConfig {
    public final Context context;
    public Point screenResolution;
    public Point cameraResolution;
    public int previewFormat;
    public String previewFormatString;

    public CameraConfig(Context context) {
        this.context = context;
    }

    public void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        // The raw "preview-format" string is kept next to the integer format.
        previewFormatString = parameters.get("preview-format");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        // preview sizes are landscape: compare them with the screen's long side first
        int longSide = Math.max(screenResolution.x, screenResolution.y);
        int shortSide = Math.min(screenResolution.x, screenResolution.y);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // The distance is the sum of the width gap and the height gap. Against a 1920×1080
            // screen, 1920×1080 scores 0 and 1280×720 scores 640+360=1000. On a tie, the size
            // listed first stays.
            int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        // If the camera lists no sizes, the screen's own size in landscape order is used.
        cameraResolution = best == null ? new Point(longSide, shortSide) : new Point(best.width, best.height);
    }

    public void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        // The 90° turn shows the landscape preview upright in portrait. The frame bytes themselves
        // keep the landscape width and height.
        camera.setDisplayOrientation(90);
    }
}
