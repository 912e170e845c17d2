/*
 * Turns a Robolectric FlashlightActivity into a working scanner for the tests. beforeResume must
 * run after create and start but before resume, and afterResume right after resume, because the
 * activity looks up its services at those points and the preview starts only once the surface
 * exists. frame() and qrFrame() build NV21 images sized to the open camera's resolution in
 * CameraManager.instance, so they work only after afterResume has opened the camera. feed() then
 * hands a frame to the shadow camera's preview callback.
 */
package app.flash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

import app.browser.R;
import app.browser.StringDecoder;
import app.decode.CaptureHandler;
import app.dialog.MessageEvent;
import app.flash.activity.FlashlightActivity;
import camera.CameraManager;

// The scanner's device under Robolectric, for ScannerTest and the Launch run: it answers the service names the
// activity asks for (hidden strings: the audio service on resume, the vibrator for a result), creates the preview
// surface and hands the shadow camera NV21 preview frames
public final class ScanDevice {
    public static void beforeResume(Activity activity) {
        // The base context's shadow lets a service be registered under a chosen name; the real
        // AudioManager object is registered under that name.
        ShadowContextImpl services = Shadow.extract(activity.getBaseContext());
        services.setSystemService(StringDecoder.decodeUrl(FlashlightActivity.decodeText("")), activity.getSystemService(AudioManager.class));
    }

    public static void afterResume(Activity activity) {
        SurfaceView surface = activity.findViewById(R.id.scan_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Robolectric's fake holder never creates a surface by itself, so each registered callback
        // is told directly; the camera preview starts only after this.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        ShadowContextImpl services = Shadow.extract(activity.getBaseContext());
        services.setSystemService(StringDecoder.decodeUrl(CaptureHandler.decodeScanText("")), activity.getSystemService(Vibrator.class));
    }

    // a white frame of the camera's size with the code drawn at (x0, y0), turned a quarter if asked
    public static byte[] frame(BitMatrix code, int x0, int y0, boolean turned) {
        Point size = CameraManager.instance.cameraConfig.cameraResolution;
        // NV21 holds a full luma plane of width x height bytes, then a half-size interleaved
        // chroma plane. A 320x240 camera gives 76,800 + 38,400 = 115,200 bytes.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        // A chroma value of 128 means no color.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.x * size.y, (byte) 255);
        for (int y = 0; code != null && y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) frame[turned ? (y0 + x) * size.x + x0 + y : (y0 + y) * size.x + x0 + x] = 0;
        return frame;
    }

    public static BitMatrix qr(String text, int size) throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    // a frame with a 120-pixel QR code of the text in its middle
    public static byte[] qrFrame(String text) throws WriterException {
        Point size = CameraManager.instance.cameraConfig.cameraResolution;
        // Centers the code: on a 320x240 camera it starts at (100, 60).
        return frame(qr(text, 120), (size.x - 120) / 2, (size.y - 120) / 2, false);
    }

    public static void feed(byte[] frame) {
        // Delivers the frame to the preview callback currently registered on the static camera.
        shadowOf(CameraManager.camera).invokePreviewCallback(frame);
    }

    // the Launch run: prints the result event and hands the camera a frame with a QR code of the text
    public static void scan(String text) throws WriterException {
        // Each call registers another printer, so repeated scans in one run print each event once
        // per registered printer.
        EventBus.getDefault().register(new EventPrinter());
        feed(qrFrame(text));
    }

    public static final class EventPrinter {
        @Subscribe
        public void onEvent(MessageEvent event) {
            System.out.println("event " + event.code + ": " + event.url);
        }
    }
}
