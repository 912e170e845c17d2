/*
 * Draws the scanner viewfinder. onDraw asks CameraManager for the framing rectangle, shades the
 * four strips around it with translucent black, and draws a green dot for each candidate point
 * added since the last draw. Points arrive from the decoder through addPossibleResultPoint, which
 * locks the shared list and asks for a redraw. Each draw empties the list.
 */
package app.browser.core.flash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import camera.CameraManager;

// The viewfinder over the camera preview: darkens all but the framing square and shows the points found
public final class PreviewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
        // postInvalidate may be called off the UI thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a CameraManager instance exists and returns a frame.
        Rect frame = CameraManager.instance == null ? null : CameraManager.instance.computeFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setColor(0x60000000);
        // Top strip across the full width, left and right strips between the frame's top and
        // bottom, then the bottom strip across the full width, which leaves the frame itself
        // clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setColor(Color.GREEN);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                // Point coordinates are offset by the frame's top-left corner, so they are taken
                // as relative to the frame.
                canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
            }
            // Clearing here means each dot stays on screen for one draw only.
            possibleResultPoints.clear();
        }
    }
}
