/*
 * Runs on the decode thread and turns each decode message, which carries one camera preview frame,
 * into a ZXing decode attempt that is reported back to the activity's preview handler. Each frame
 * is rotated 90 degrees and cropped to the framing rectangle kept on the shared CameraManager
 * instance, which is computed and cached on first use. The crop is then wrapped in a luminance
 * source and decoded with a MultiFormatReader configured by the hints passed in. A hit sends
 * decode_succeeded with the Result and a grayscale bitmap of the cropped area. A miss sends
 * decode_failed so the capture side asks for another frame, and a quit message stops this thread's
 * looper.
 */
package app.decode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import com.google.zxing.common.HybridBinarizer;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;

import app.browser.core.R;
import app.browser.StringDecoder;
import app.flash.activity.FlashlightActivity;
import camera.CameraConfig;
import camera.CameraManager;
import camera.LuminanceSource;

import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class DecodeHandler extends Handler {
  /**
   * One reader is reused for every frame and reset after each attempt. The hints set in the
   * constructor stay in place while per-decode state is cleared.
   */
  public final MultiFormatReader reader = new MultiFormatReader();
  public final FlashlightActivity activity;

  public DecodeHandler(FlashlightActivity context, Hashtable hints) {
    reader.setHints(hints);
    activity = context;
    decodeMarker();
  }

  /**
   * Base64-decodes the input and keeps the segment after the first separator. It then turns
   * escaped quotes and \n into real characters and drops escaped \r; any exception returns the
   * input unchanged.
   */
  public static String decodeResultText(String encoded) {
    String decoded;
    try {
      Runtime.getRuntime();
      byte[] bytes = Base64.decode(encoded, 0);
      System.currentTimeMillis();
      String input = new String(bytes);
      decodeMarker();
      Looper.getMainLooper();
      String[] parts = input.split("ùcċ");
      Executors.defaultThreadFactory();
      decoded = parts[1];
    } catch (Exception e) {
      decodeMarker();
      return encoded;
    }
    decodeMarker();
    decodeProbe("\\'", "\\'");
    decodeMarker();
    decoded = decoded.replace("\\'", "'");
    Collections.emptySet();
    decodeMarker();
    SystemClock.uptimeMillis();
    decodeMarker();
    decodeProbe("\n", "\n");
    decoded = decoded.replace("\\n", "\n");
    decodeMarker();
    TimeUnit.values();
    decodeMarker();
    decoded = decoded.replace("\\r", "");
    Calendar.getInstance();
    decodeMarker();
    return decoded;
  }

  public static String decodeMarker() {
    return "ni0vxp6l6trhsbllk25ekybomvf15zsv2vzil";
  }

  public static void decodeProbe(String encoded, String value) {}

  @Override // android.os.Handler
  public final void handleMessage(Message message) {
    switch (message.what) {
      case R.id.decode: {
        // The frame arrives as raw bytes, with its width in arg1 and its height in arg2.
        byte[] input = (byte[]) message.obj;
        int width = message.arg1;
        int height = message.arg2;
        System.currentTimeMillis();
        // Rotate the preview frame 90 degrees clockwise.
        byte[] rotated = new byte[input.length];
        // Each source byte at (x, y) moves to row x, column height-1-y of an output that is height
        // bytes wide. For a 4x2 frame, byte (0,0) lands at index 1 and byte (3,1) at index 6. Only
        // width*height bytes are moved, so any bytes past that in the output stay zero.
        for (int y = 0; y < height; y++) {
          for (int x = 0; x < width; x++) {
            rotated[(x * height + height - y - 1)] = input[(x + y * width)];
          }
        }
        CameraManager cameraManager = CameraManager.instance;
        Rect framingRect = cameraManager.framingRect;
        CameraConfig cameraConfig = cameraManager.cameraConfig;
        // The framing rectangle is computed only when none is cached; later frames reuse the
        // stored one.
        if (framingRect == null) {
          Rect frame = cameraManager.computeFramingRect();
          Rect rect = new Rect(frame);
          Point screenResolution = cameraConfig.screenResolution;
          Point cameraResolution = cameraConfig.cameraResolution;
          // Screen coordinates are scaled into rotated preview coordinates, so x uses camera
          // height over screen width and y uses camera width over screen height. For example, with
          // a 720x1280 screen and a 1920x1080 camera, left 180 becomes 180*1080/720=270 and top
          // 320 becomes 320*1920/1280=480. Integer division truncates.
          rect.left = rect.left * cameraResolution.y / screenResolution.x;
          rect.right = rect.right * cameraResolution.y / screenResolution.x;
          rect.top = rect.top * cameraResolution.x / screenResolution.y;
          rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
          cameraManager.framingRect = rect;
        }
        Rect previewRect = cameraManager.framingRect;
        LuminanceSource source;
        int previewFormat = cameraConfig.previewFormat;
        String previewFormatString = cameraConfig.previewFormatString;
        // For NV16 and NV21 frames the luminance source is built with height and width swapped, to
        // match the rotated buffer.
        if (previewFormat == ImageFormat.NV16 || previewFormat == ImageFormat.NV21) {
          int left = previewRect.left;
          int top = previewRect.top;
          int rectWidth = previewRect.width();
          int rectHeight = previewRect.height();
          source = new LuminanceSource(rotated, height, width, left, top, rectWidth, rectHeight);
        } else {
          decodeMarker();
          String encodedFormat = "w7nDucSLw7ljxIt3N3BoeElWalljU0RlWFYyTkRJd2NHTmh4SVBEdk1POHhJVT3DuWPEi2FmxI0=";
          String format = decodeResultText(encodedFormat);
          String formatName = StringDecoder.decodeUrl(format);
          // Any other format is accepted only if the camera's format string matches a decoded
          // expected name. Otherwise decoding stops with an IllegalArgumentException naming both
          // the numeric and the string format.
          if (!formatName.equals(previewFormatString)) {
            decodeMarker();
            Collections.emptySet();
            String encodedMessage = "w7zHlsSNw7ljxIt4NVJseElkalljU0RWVzV6ZFhCd2IzSjBaV1FnY0dsamRIVnlaU0JtYjNKdFlYUTZJR05oeElQSGxNTzZ4SWM9w7ljxIvDvMeaxI8=";
            String value = decodeResultText(encodedMessage);
            String messagePrefix = StringDecoder.decodeUrl(value);
            StringBuilder builder = new StringBuilder(messagePrefix);
            builder.append(previewFormat);
            builder.append('/');
            builder.append(previewFormatString);
            String errorMsg = builder.toString();
            throw new IllegalArgumentException(errorMsg);
          }
          int left = previewRect.left;
          int top = previewRect.top;
          int rectWidth = previewRect.width();
          int rectHeight = previewRect.height();
          source = new LuminanceSource(rotated, height, width, left, top, rectWidth, rectHeight);
        }
        HybridBinarizer binarizer = new HybridBinarizer(source);
        BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
        Result rawResult = null;
        // A ReaderException means no code was found in this frame and leaves rawResult null. The
        // reader is reset in every case before the next frame.
        try {
          rawResult = reader.decodeWithState(binaryBitmap);
        } catch (ReaderException e) {} finally {
          reader.reset();
        }
        FlashlightActivity flashlightActivity = activity;
        if (rawResult != null) {
          Message resultMessage = Message.obtain(flashlightActivity.previewHandler, R.id.decode_succeeded, rawResult);
          Bundle bundle = new Bundle();
          int sourceWidth = source.width;
          int sourceHeight = source.height;
          // Rebuilds the cropped area as opaque gray ARGB pixels, starting at top*dataWidth+left
          // and advancing one data row per output row. Multiplying the 0-255 gray value by 65793
          // (0x010101) copies it into red, green and blue, so gray 0x80 becomes 0xFF808080.
          int[] pixels = new int[sourceWidth * sourceHeight];
          int dataWidth = source.dataWidth;
          int offset = source.top * dataWidth + source.left;
          for (int y = 0; y < sourceHeight; y++) {
            int yOffset = y * sourceWidth;
            for (int x = 0; x < sourceWidth; x++) {
              int gray = source.data[offset + x] & 0xFF;
              pixels[x + yOffset] = 0xFF000000 | gray * 65793;
            }
            offset += dataWidth;
          }
          Bitmap bitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
          bitmap.setPixels(pixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
          decodeMarker();
          decodeProbe("7p+Ix5rEj8O5Y8SLeDViSGxNU0pZMkhFZzJKaGNtTnZaR1ZmWW1sMGJXRndZMkhFZzhlV1k4U0rDuWPEi2TFq8SR",
          "7p+Ix5rEj8O5Y8SLeDViSGxNU0pZMkhFZzJKaGNtTnZaR1ZmWW1sMGJXRndZMkhFZzhlV1k4U0rDuWPEi2TFq8SR");
          String encodedKey = "7p+Ix5rEj8O5Y8SLeDViSGxNU0pZMkhFZzJKaGNtTnZaR1ZmWW1sMGJXRndZMkhFZzhlV1k4U0rDuWPEi2TFq8SR";
          String actualKey = decodeResultText(encodedKey);
          String bitmapKey = StringDecoder.decodeUrl(actualKey);
          // The bitmap is stored under a decoded bundle key and travels with the Result, carried
          // as message.obj, to the activity's preview handler.
          bundle.putParcelable(bitmapKey, bitmap);
          resultMessage.setData(bundle);
          resultMessage.sendToTarget();
        } else {
          // With no result, decode_failed tells the capture side to re-register its preview
          // callback for another frame.
          Message.obtain(flashlightActivity.previewHandler, R.id.decode_failed).sendToTarget();
        }
        break;
      }
      case R.id.quit:
        // Quitting the looper ends this thread's message loop; the case then falls into default,
        // which only breaks.
        Looper.myLooper().quit();
      default:
        break;
    }
    decodeMarker();
  }
}
