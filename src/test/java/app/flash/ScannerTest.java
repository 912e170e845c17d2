/*
 * Drives the QR and barcode scanner activity through its real lifecycle, using ScanDevice to
 * supply services, the preview surface and camera frames. Each test starts from cleared static
 * CameraManager state, registers itself on the EventBus and records the text of scan-result
 * events; a successful decode then finishes the activity. The tests cover decoding from preview
 * frames and from a picked image, the flash toggle, and releasing the camera and decode thread on
 * pause. The last test checks how the frame is turned and cropped.
 */
package app.flash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static app.flash.ScanDevice.*;

import app.browser.R;
import app.browser.StringDecoder;
import app.decode.DecodeThread;
import app.dialog.MessageEvent;
import app.flash.activity.FlashlightActivity;
import camera.CameraManager;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * Filled by onEvent on the bus's delivery thread and read by the assertions after the activity
     * finishes.
     */
    private final List<String> scanned = new ArrayList<>();
    private ActivityController<FlashlightActivity> controller;
    private FlashlightActivity activity;

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Only events with code 33221 are recorded; others on the bus are ignored.
        if (event.code == 33221) scanned.add(event.url);
    }

    @Before
    public void start() {
        // CameraManager keeps its instance and camera in static fields; clearing them makes each
        // test open a fresh camera instead of reusing a released one.
        CameraManager.instance = null;
        CameraManager.camera = null;
        EventBus.getDefault().register(this);
        // The lifecycle is split so ScanDevice can register services before resume and complete
        // the surface after it.
        controller = Robolectric.buildActivity(FlashlightActivity.class).create().start();
        activity = controller.get();
        ScanDevice.beforeResume(activity);
        controller.postCreate(null).resume().visible();
        ScanDevice.afterResume(activity);
    }

    @After
    public void stop() {
        // A pause clears previewHandler, so a test that already paused isn't paused a second time.
        if (activity.previewHandler != null) controller.pause();
        EventBus.getDefault().unregister(this);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 250 rounds of 20 ms, about five seconds, without failing; the assertions
        // that follow report the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void qrFrameIsPostedVibratesAndFinishes() throws Exception {
        assertTrue(shadowOf(CameraManager.camera).isPreviewing());
        feed(qrFrame("http://127.0.0.1/scanned?a=1"));
        await(activity::isFinishing);
        assertEquals(Arrays.asList("http://127.0.0.1/scanned?a=1"), scanned);
        assertTrue(activity.isFinishing());
        // The successful scan vibrates for 200 ms.
        assertEquals(200L, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void frameWithoutCodeAsksForTheNextFrame() throws Exception {
        feed(frame(null, 0, 0, false));
        // Right after a frame with no code the preview callback has no handler; it gets one again
        // when the decoder asks for the next frame.
        assertNull(CameraManager.instance.previewCallback.handler);
        await(() -> CameraManager.instance.previewCallback.handler != null);
        assertFalse(activity.isFinishing());
        feed(qrFrame("second"));
        await(activity::isFinishing);
        assertEquals(Arrays.asList("second"), scanned);
    }

    @Test
    public void flashTogglesBackgroundAndCameraFlashMode() {
        View flash = activity.findViewById(R.id.scan_flash);
        flash.performClick();
        assertEquals(activity.getDrawable(R.drawable.flash_on).getConstantState(), flash.getBackground().getConstantState());
        // The expected flash mode is the decoded string the activity itself uses; turning flash
        // off sets the mode back to "off".
        assertEquals(StringDecoder.decodeUrl(FlashlightActivity.decodeText("")), CameraManager.camera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(activity.getDrawable(R.drawable.flash_off).getConstantState(), flash.getBackground().getConstantState());
        assertEquals("off", CameraManager.camera.getParameters().getFlashMode());
    }

    @Test
    public void pickedImageWithQrGivesItsText() throws Exception {
        File png = File.createTempFile("picked", ".png");
        BitMatrix code = qr("picked text", 200);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Paints the QR matrix into a 200x200 RGB image, black for set modules and white
        // elsewhere, before it is written out as a PNG.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        ImageIO.write(image, "png", png);
        // the media store answers the picked document's id with its file path
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                if ("42".equals(args[0])) cursor.addRow(new Object[]{png.getPath()});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        activity.findViewById(R.id.top_album).performClick();
        // Tapping the album button starts a chooser for a result, which the test answers with the
        // document URI.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
        assertEquals(png.getPath(), activity.selectedImagePath);
        await(activity::isFinishing);
        assertEquals(Arrays.asList("picked text"), scanned);
        // The progress dialog shown while the picked image decodes is closed before the activity
        // finishes.
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void closeAndPauseStopTheDecodeThreadAndReleaseTheCamera() throws Exception {
        // Both are read before pause, since pausing clears CameraManager.camera and
        // previewHandler.
        DecodeThread thread = activity.previewHandler.decodeThread;
        Camera camera = CameraManager.camera;
        controller.pause();
        assertFalse(thread.isAlive());
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
        assertNull(CameraManager.camera);
        assertNull(activity.previewHandler);
        activity.findViewById(R.id.scan_back).performClick();
        assertTrue(activity.isFinishing());
    }

    // DecodeHandler turns the landscape frame a quarter clockwise and crops it to the framing square scaled from
    // the screen (320x470 here) to the turned frame (240x320)
    @Test
    public void frameIsTurnedAndCroppedToTheFramingSquare() throws Exception {
        // a QR code in the frame's corner lies outside the square: no result, the next frame is asked for
        feed(frame(qr("corner", 76), 243, 0, false));
        await(() -> CameraManager.instance.previewCallback.handler != null);
        assertEquals(new Rect(30, 78, 210, 241), CameraManager.instance.framingRect);
        assertTrue(scanned.isEmpty());
        // bars running along the landscape frame's rows stand upright once turned, so a 1D code reads
        BitMatrix bars = new Code128Writer().encode("1234", BarcodeFormat.CODE_128, 160, 160);
        // Turned, module (x, y) lands at row 42 + x and column 80 + y, so the code covers rows 42
        // to 201 and columns 80 to 239, inside the 320x240 frame.
        feed(frame(bars, 80, 42, true));
        await(activity::isFinishing);
        assertEquals(Arrays.asList("1234"), scanned);
    }
}
