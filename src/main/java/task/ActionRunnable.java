/*
 * Runs one task chosen by mode, and modes other than 7 and 14 do nothing. Mode 14 reads the chosen
 * file and decodes it with ZXing's MultiFormatReader. It then switches to the main thread to close
 * the progress dialog and notify the preview handler.
 */
package task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import app.browser.R;
import app.flash.activity.FlashlightActivity;
import app.webview.TextActionListener;

// Work by mode: 7 (download completed) makes the download panel's start button usable again; 14 decodes the image the scanner's user picked (off the main thread) and hands the
// result to the scanner like a camera frame's
public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public ActionRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 7: {
                TextActionListener listener = (TextActionListener) target;
                // Left enabled and center disabled is the state DownloadDialogTask first sets, so
                // the panel is ready for a new download.
                listener.activity.leftButton.setEnabled(true);
                listener.activity.centerButton.setEnabled(false);
                break;
            }
            case 14: {
                FlashlightActivity host = (FlashlightActivity) target;
                Result result = null;
                // A null path or an unreadable file gives a null bitmap. Decoding is then skipped
                // and the result is decode_failed.
                Bitmap bitmap = host.selectedImagePath == null ? null : BitmapFactory.decodeFile(host.selectedImagePath);
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Pixels are ARGB ints for the whole image, so a 4000×3000 photo needs
                    // 12,000,000 ints, about 48 MB.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    try {
                        // When no code is found, or checksum or format checks fail,
                        // ReaderException leaves result null.
                        result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
                    } catch (ReaderException e) {
                    }
                }
                // The lambda needs an effectively final copy of result.
                Result found = result;
                host.runOnUiThread(() -> {
                    host.progressDialog.dismiss();
                    // With a null previewHandler the result is dropped, but the progress dialog is
                    // still dismissed.
                    if (host.previewHandler != null) {
                        // The message's what is the decode id, and obj holds the Result, or null
                        // on failure.
                        Message.obtain(host.previewHandler, found != null ? R.id.decode_succeeded : R.id.decode_failed, found).sendToTarget();
                    }
                });
                break;
            }
            default:
                break;
        }
    }
}
