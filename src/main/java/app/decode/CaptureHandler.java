/*
 * Runs a camera barcode scan on the main thread as a small state machine that connects preview
 * frames, a background decode thread and the hosting activity. The constructor starts the decode
 * thread and makes sure the camera preview is running. It then arms the first frame request and
 * the autofocus cycle through requestDecode. Results come back as messages. A failure re-arms the
 * preview callback; a success vibrates if the activity is resumed, posts the scanned text on the
 * default EventBus (or shows a toast when the text is empty) and finishes the activity.
 */
package app.decode;

import com.google.zxing.Result;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.browser.AppInit;
import app.browser.core.R;
import app.browser.StringDecoder;
import app.flash.activity.FlashlightActivity;
import camera.AutoFocusCallback;
import camera.CameraManager;
import camera.PreviewFrameCallback;
import org.greenrobot.eventbus.EventBus;
import app.gesture.GestureRegistry;
import app.dialog.MessageEvent;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CaptureHandler extends Handler {
  public final FlashlightActivity activity;
  public final DecodeThread decodeThread;
  /**
   * Scan state: 2 means idle (set in the constructor and after a successful decode) and 1 means a
   * frame request is outstanding. requestDecode acts only when the state is 2, and autofocus is
   * re-armed only while it is 1.
   */
  public int state;

  public CaptureHandler(FlashlightActivity activity) {
    this.activity = activity;
    // The decode thread gets its own gesture registry bound to the activity's preview view. It is
    // started here, before requestDecode, because requestDecode blocks on this thread's init
    // latch.
    this.decodeThread = new DecodeThread(activity, new GestureRegistry(activity.previewView));
    decodeThread.start();
    // Setting the idle state here is what lets the requestDecode call below pass its guard and arm
    // the first scan.
    state = 2;
    CameraManager cameraManager = CameraManager.instance;
    Camera camera = CameraManager.camera;
    // Preview is started only when a camera is open and not already previewing, which keeps the
    // previewing flag in step with the camera.
    if (camera != null) {
      if (!cameraManager.previewing) {
        camera.startPreview();
        cameraManager.previewing = true;
      }
    } else {
      cameraManager.getClass();
    }
    // Arming here starts scanning as soon as the handler exists, without waiting for any message.
    requestDecode();
    captureMarker();
  }

  public static void captureProbe(String encoded, String value) {}

  /**
   * Base64-decodes the input and returns the second element of the split text. Any exception, such
   * as bad Base64 or a split with fewer than two elements, returns the input unchanged.
   */
  public static String decodeScanText(String encoded) {
    String decoded;
    try {
      byte[] bytes = Base64.decode(encoded, 0);
      ViewConfiguration.getPressedStateDuration();
      String text = new String(bytes);
      captureMarker();
      captureProbe("", "");
      String[] parts = text.split("");
      SystemClock.uptimeMillis();
      decoded = parts[1];
    } catch (Exception e) {
      captureMarker();
      return encoded;
    }
    Looper.getMainLooper();
    captureMarker();
    captureProbe("\\'", "\\'");
    captureMarker();
    ViewConfiguration.getLongPressTimeout();
    decoded = decoded.replace("\\'", "'");
    captureMarker();
    TimeUnit.values();
    captureMarker();
    Thread.yield();
    decoded = decoded.replace("", "\n");
    Thread.currentThread();
    captureMarker();
    captureProbe("", "");
    captureMarker();
    captureProbe("", "");
    decoded = decoded.replace("", "");
    Locale.getDefault();
    captureMarker();
    return decoded;
  }

  public static String captureMarker() {
    return "";
  }

  /**
   * Moves from idle (2) to scanning (1) and wires both camera callbacks. Preview frames go to the
   * decode thread's handler as decode messages, and autofocus completion comes back to this
   * handler as auto_focus. Calling it while already scanning does nothing, so repeated
   * restart_preview messages cannot register the callbacks twice.
   */
  public final void requestDecode() {
    if (state == 2) {
      state = 1;
      CameraManager cameraManager = CameraManager.instance;
      DecodeThread decodeThread = this.decodeThread;
      decodeThread.getClass();
      try {
        // Blocks until the decode thread counts down its init latch, so the thread's handler is
        // read only after that point. An interrupt is ignored and execution continues.
        decodeThread.initLatch.await();
      } catch (InterruptedException e) {}
      DecodeHandler handler = decodeThread.handler;
      Camera camera = CameraManager.camera;
      if (camera != null) {
        if (cameraManager.previewing) {
          PreviewFrameCallback callback = cameraManager.previewCallback;
          callback.handler = handler;
          callback.messageId = R.id.decode;
          // In one-shot mode the camera delivers a single frame and then drops the callback, which
          // is why decode_failed registers it again. Otherwise the callback receives every frame.
          if (cameraManager.oneShot) {
            camera.setOneShotPreviewCallback(callback);
          } else {
            camera.setPreviewCallback(callback);
          }
        }
      } else {
        cameraManager.getClass();
      }
      cameraManager = CameraManager.instance;
      camera = CameraManager.camera;
      if (camera != null) {
        if (cameraManager.previewing) {
          AutoFocusCallback callback2 = cameraManager.autoFocusCallback;
          callback2.handler = this;
          callback2.messageId = R.id.auto_focus;
          // Autofocus completion is routed back here as auto_focus, which refocuses while scanning
          // and so forms a repeating focus loop.
          camera.autoFocus(callback2);
        }
      } else {
        cameraManager.getClass();
      }
      View previewView = activity.previewView;
      previewView.getClass();
      previewView.invalidate();
    }
    captureMarker();
  }

  @Override // android.os.Handler
  public final void handleMessage(Message message) {
    int what = message.what;
    FlashlightActivity flashlightActivity = activity;
    switch (what) {
      case R.id.auto_focus:
        // Focus is re-requested only while scanning. After a success the state is 2, so a late
        // autofocus callback ends the loop.
        if (state == 1) {
          CameraManager cameraManager = CameraManager.instance;
          Camera camera = CameraManager.camera;
          if (camera != null) {
            if (cameraManager.previewing) {
              AutoFocusCallback callback = cameraManager.autoFocusCallback;
              callback.handler = this;
              callback.messageId = R.id.auto_focus;
              camera.autoFocus(callback);
            }
          } else {
            cameraManager.getClass();
          }
        }
        break;
      case R.id.decode_failed: {
        // A failed frame keeps the scan going by re-registering only the preview callback, because
        // the autofocus loop keeps itself running through auto_focus messages.
        state = 1;
        CameraManager cameraManager = CameraManager.instance;
        DecodeThread decodeThread = this.decodeThread;
        decodeThread.getClass();
        try {
          decodeThread.initLatch.await();
        } catch (InterruptedException e) {}
        DecodeHandler handler = decodeThread.handler;
        Camera camera = CameraManager.camera;
        if (camera != null) {
          if (cameraManager.previewing) {
            PreviewFrameCallback callback = cameraManager.previewCallback;
            callback.handler = handler;
            callback.messageId = R.id.decode;
            if (cameraManager.oneShot) {
              camera.setOneShotPreviewCallback(callback);
            } else {
              camera.setPreviewCallback(callback);
            }
          }
        } else {
          cameraManager.getClass();
        }
        break;
      }
      case R.id.decode_succeeded: {
        // Marking the scan done stops the autofocus loop and lets a later restart_preview arm a
        // new scan.
        state = 2;
        Bundle bundle = message.getData();
        if (bundle != null) {
          captureMarker();
          SystemClock.elapsedRealtime();
          String bundleStr = decodeScanText("");
          String key = StringDecoder.decodeUrl(bundleStr);
          Bitmap barcode = (Bitmap) bundle.getParcelable(key);
        }
        Result result = (Result) message.obj;
        // Vibrates for 200 ms only while the activity is resumed, using a system service looked up
        // by a decoded name.
        if (flashlightActivity.resumed) {
          captureMarker();
          captureProbe("",
          "");
          String serviceStr = decodeScanText("");
          String vibratorKey = StringDecoder.decodeUrl(serviceStr);
          ((Vibrator) flashlightActivity.getSystemService(vibratorKey)).vibrate(200L);
        }
        String resultText = result.getText();
        // Empty text shows a toast instead of being forwarded. Either way the activity finishes
        // below, so a scan ends after its first successful decode.
        if (TextUtils.isEmpty(resultText)) {
          captureMarker();
          captureProbe("",
          "");
          String toastStr = decodeScanText("");
          String toastMsg = StringDecoder.decodeUrl(toastStr);
          Toast.makeText(flashlightActivity, toastMsg, Toast.LENGTH_SHORT).show();
        } else {
          boolean initialized = AppInit.enabled;
          // Non-empty text is posted on the default EventBus as a MessageEvent with code 33221,
          // with the scanned text in its url field.
          MessageEvent messageEvent = new MessageEvent(33221);
          messageEvent.url = resultText;
          EventBus.getDefault().post(messageEvent);
        }
        flashlightActivity.finish();
        break;
      }
      case R.id.launch_product_query: {
        // message.obj must be a String URL. It is parsed into a Uri and opened with a decoded
        // intent action in a new document task.
        String urlString = (String) message.obj;
        captureMarker();
        captureProbe("",
        "");
        String actionStr = decodeScanText("");
        String action = StringDecoder.decodeUrl(actionStr);
        Uri uri = Uri.parse(urlString);
        Intent intent = new Intent(action, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        flashlightActivity.startActivity(intent);
        break;
      }
      case R.id.restart_preview:
        // Restarts scanning; this has an effect only once the state has returned to 2.
        requestDecode();
        break;
      case R.id.return_scan_result:
        // message.obj carries the result Intent, which is returned to the caller with RESULT_OK
        // before the activity closes.
        Intent resultIntent = (Intent) message.obj;
        flashlightActivity.setResult(Activity.RESULT_OK, resultIntent);
        flashlightActivity.finish();
        break;
      default:
        break;
    }
    captureMarker();
  }
}
