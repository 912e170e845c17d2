/*
 * A camera screen that drives the shared CameraManager. onCreate builds the manager once and wires
 * three click listeners. onResume starts the preview at once if the surface exists, or otherwise
 * waits for surfaceCreated, and startPreview opens the driver and creates a CaptureHandler.
 * onPause undoes this in a fixed order: it turns off the flash, stops the preview and detaches the
 * callbacks, shuts down and joins the decode thread, then releases the static camera, which
 * updateFlash also reads and opens when absent. onActivityResult resolves a picked image to a file
 * path and starts follow-up work behind a progress dialog.
 */
package app.flash.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.browser.StringDecoder;
import app.browser.core.R;
import app.browser.core.flash.view.PreviewView;

import base.BaseActivity;
import app.base.DelayHandler;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;

import app.dialog.DialogUtil;
import dialog.CaptureListener;

import camera.AutoFocusCallback;
import camera.CameraManager;
import camera.PreviewFrameCallback;
import camera.ReflectionHelper;

import app.decode.CaptureHandler;
import app.decode.DecodeThread;

import share.intent.ShareClickListener;

import task.ActionRunnable;

public class FlashlightActivity extends BaseActivity implements SurfaceHolder.Callback, CaptureListener {

    public final DelayHandler delayHandler = new DelayHandler(this);

    /**
     * Non-null from a successful startPreview until the next onPause. onPause uses it to reach the
     * decode thread and then sets it to null, so the next resume builds a fresh one.
     */
    public CaptureHandler previewHandler;
    
    public PreviewView previewView;
    public RelativeLayout closeButton;
    public RelativeLayout flashButton;
    public TextView albumButton;
    public ProgressDialog progressDialog;
    
    /**
     * The torch state. Callers flip it before calling updateFlash, which applies it to the camera
     * parameters and to the button background.
     */
    public boolean flashOn = false;
    /**
     * True while the preview surface exists. It is set in surfaceCreated, cleared in
     * surfaceDestroyed and reset in onCreate, and it decides whether onResume may start the
     * preview directly.
     */
    public boolean surfaceReady;
    public boolean resumed;
    
    /**
     * The file path of the image picked in onActivityResult, or null when the lookup failed.
     */
    public String selectedImagePath;

    public FlashlightActivity() {
        marker();
    }

    @Override public final void surfaceCreated(SurfaceHolder holder) {
        // The flag stops a repeated surfaceCreated from opening the driver again while the surface
        // is already marked ready.
        if (!surfaceReady) {
            surfaceReady = true;
            startPreview(holder);
        }

        marker();
    }

    @Override public final void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of using a
        // surface that no longer exists.
        surfaceReady = false;
        marker();
    }

    @Override public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        marker();
    }

    @Override public final void onResume() {
        super.onResume();

        final SurfaceView surfaceView = findViewById(R.id.scan_surface);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        if (surfaceReady) {
            // the surface still exists
            startPreview(surfaceHolder);
        } else {
            // wait for surfaceCreated
            surfaceHolder.addCallback(this);
            // Old platform levels need the push-buffer type for a camera preview; newer levels
            // ignore this call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        marker();
        Collections.emptyList();
        AudioManager audioManager = (AudioManager) this.getSystemService(StringDecoder.decodeUrl(decodeText("")));
        audioManager.getRingerMode();
        resumed = true;
        marker();
    }

    @Override public final void onPause() {
        super.onPause();
        
        // The torch is switched off while the camera is still held. If updateFlash ran after the
        // release below, it would open the camera again.
        if (flashOn) {
            flashOn = !flashOn;
            updateFlash();
        }

        if (previewHandler != null) {
            previewHandler.state = 3;
            CameraManager manager = CameraManager.instance;
            Camera camera = CameraManager.camera;
            // stop the preview and detach the callbacks
            if (camera != null) {
                if (manager.previewing) {
                    // The preview callback is removed from the camera only when oneShot is false;
                    // the preview is stopped in both cases.
                    if (!manager.oneShot) {
                        camera.setPreviewCallback(null);
                    }
                    CameraManager.camera.stopPreview();
                    PreviewFrameCallback previewCallback = manager.previewCallback;
                    // Clearing the handler and messageId on both callbacks leaves them with no
                    // reference to the handler being torn down.
                    previewCallback.handler = null;
                    previewCallback.messageId = 0;
                    AutoFocusCallback autoFocusCallback = manager.autoFocusCallback;
                    autoFocusCallback.handler = null;
                    autoFocusCallback.messageId = 0;
                    // Marking the shared manager as not previewing makes a later pause skip this
                    // block.
                    manager.previewing = false;
                }
            }

            // wait for the decode thread, tell it to finish and join it
            DecodeThread decodeThread = previewHandler.decodeThread;
            try {
                // Waits until the decode thread counts down its latch before its handler is read.
                // An interrupt is swallowed and the shutdown carries on.
                decodeThread.initLatch.await();
            } catch (InterruptedException e) {
            }
            // The quit message asks the decode thread to end, and join blocks the main thread
            // until it has ended.
            Message.obtain(decodeThread.handler, R.id.quit).sendToTarget();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
            }
            // Results queued before the thread ended are dropped, so none of them is handled after
            // the pause.
            previewHandler.removeMessages(R.id.decode_succeeded);
            previewHandler.removeMessages(R.id.decode_failed);
            // Setting this to null lets startPreview create a new CaptureHandler on the next
            // resume.
            previewHandler = null;
        }

        // release the camera
        if (CameraManager.camera != null) {
            Object target = ReflectionHelper.target;
            if (target != null) {
                Object[] args = {Boolean.FALSE};
                Method method = ReflectionHelper.method;
                ViewConfiguration.getPressedStateDuration();
                ReflectionHelper.invoke(method, target, args);
            }
            CameraManager.camera.release();
            // Nulling the static field makes updateFlash open a new camera instead of touching the
            // released one.
            CameraManager.camera = null;
        }
        marker();
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        Application application = getApplication();
        // The manager is a static field, so it outlives this activity instance and is built from
        // the application only when none exists yet.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(application);
        }

        previewView = findViewById(R.id.viewfinder);
        closeButton = findViewById(R.id.scan_back);
        flashButton = findViewById(R.id.scan_flash);
        albumButton = findViewById(R.id.top_album);

        closeButton.setOnClickListener(new ShareClickListener(this, 0));
        flashButton.setOnClickListener(new ShareClickListener(this, 1));
        albumButton.setOnClickListener(new ShareClickListener(this, 2));

        // The activity starts with no surface, so the first onResume registers the surface
        // callback.
        surfaceReady = false;
        marker();
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it
    public static String decodeText(String data) {
        String str;
        try {
            ViewConfiguration.getPressedStateDuration();
            // Malformed Base64, or a split with no second element, ends in the catch, which
            // returns data unchanged.
            byte[] value = Base64.decode(data, Base64.DEFAULT);
            str = new String(value);
            marker();
            Parcel.obtain();
            str = str.split("")[1];
        } catch (Exception ex) {
            marker();
            return data;
        }

        Looper.getMainLooper();
        marker();
        recordPair("\\'", "\\'");
        marker();
        recordPair("'", "'");
        str = str.replace("\\'", "'");
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        recordPair("\n", "\n");
        str = str.replace("", "\n");
        System.currentTimeMillis();
        marker();
        marker();
        SystemClock.elapsedRealtime();
        str = str.replace("", "");
        Resources.getSystem();
        marker();
        return str;
    }

    public static void recordPair(String original, String updated) {
    }

    public static String marker() {
        return "";
    }

    public final void startPreview(SurfaceHolder holder) {
        final CameraManager manager = CameraManager.instance;

        // If opening the driver throws IOException or any RuntimeException, the method returns
        // without a handler, and no decoding runs until a later startPreview succeeds.
        try {
            manager.openDriver(holder);
        } catch (IOException x) {
            marker();
            return;
        } catch (RuntimeException x) {
            marker();
            return;
        }

        // An existing handler is kept, so repeated calls within one resume create only one.
        if (previewHandler == null) {
            previewHandler = new CaptureHandler(this);
        }

        marker();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result is handled here. Any other result code goes straight to the
        // superclass call at the end.
        if (resultCode == RESULT_OK) {
            // Other request codes are passed to the superclass and the method returns early, so
            // the call at the end is not made twice.
            if (requestCode != 100) {
                super.onActivityResult(requestCode, resultCode, intent);
                marker();
                return;
            }

            Uri data = intent.getData();
            String filePath = null;

            try {
                // getDocumentId throws for a URI that is not a document URI. That case, like any
                // other failure in this lookup, lands in the empty catch and leaves filePath null.
                String documentId = DocumentsContract.getDocumentId(data);
                marker();
                Thread.currentThread();
                // A document id such as image:42 yields 42, the part after the colon. An id
                // without a colon, such as 42, is used whole.
                String[] split = documentId.split(":");
                if (split != null) {
                    if (split.length > 1) {
                        documentId = split[1];
                    } else {
                        documentId = split[0];
                    }

                    marker();
                    SystemClock.uptimeMillis();
                    String[] filePathColumn = {StringDecoder.decodeUrl(decodeText(""))};
                    marker();
                    Runtime.getRuntime();
                    String selection = StringDecoder.decodeUrl(decodeText(""));
                    String[] selectionArgs = {documentId};
                    // The id is passed as a selection argument rather than joined into the
                    // selection text.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, selection, selectionArgs, null);
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // Only the first matching row is read. With no rows, filePath stays null.
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } catch (Exception ex) {
            }
            
            // The path is stored even when it is null, so later work can see that no path was
            // found.
            selectedImagePath = filePath;

            // The dialog is built on first use and reused for later picks.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }

            ProgressDialog dialog = progressDialog;
            marker();
            recordPair("", "");
            dialog.setMessage(StringDecoder.decodeUrl(decodeText("")));
            // Because it cannot be cancelled, the dialog stays up until other code dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The follow-up work is an ActionRunnable with code 14 and this activity, passed to
            // execute on the object that DialogUtil.getPermissionCallback() returns.
            DialogUtil.getPermissionCallback().execute(new ActionRunnable(14, this));
        }

        // Reached for every result that is not RESULT_OK, and after the image branch above.
        super.onActivityResult(requestCode, resultCode, intent);
        marker();
    }

    public final void updateFlash() {
        // When no camera is held, Camera.open() opens the first back-facing camera and stores it
        // in the shared static field.
        if (CameraManager.camera == null) {
            CameraManager.camera = Camera.open();
        }

        Camera camera = CameraManager.camera;
        // The button background follows flashOn. getParameters and setParameters copy the settings
        // out and write them back with only the flash mode changed.
        if (flashOn) {
            flashButton.setBackground(this.getResources().getDrawable(R.drawable.flash_on));
            Camera.Parameters params = camera.getParameters();
            marker();
            recordPair("", "");
            params.setFlashMode(StringDecoder.decodeUrl(decodeText("")));
            camera.setParameters(params);
        } else {
            flashButton.setBackground(this.getResources().getDrawable(R.drawable.flash_off));
            Camera.Parameters params = camera.getParameters();
            marker();
            recordPair("off", "off");
            // This literal equals Camera.Parameters.FLASH_MODE_OFF.
            params.setFlashMode("off");
            camera.setParameters(params);
        }

        marker();
    }

}
