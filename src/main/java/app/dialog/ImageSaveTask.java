/*
 * run does all its work on the calling thread, a new thread when started from HitTestMenuListener.
 * It writes the image bytes, names the file by its detected content type, then either hands the
 * file to AppFlags or posts an intent back to the UI thread. Any failure, whether network,
 * decoding or file access, ends in DialogUtil.showMessage with the exception text.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.browser.R;
import app.filetype.FileTypeDetector;
import app.flags.AppFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Background thread: fetches a long-pressed image (http(s) or data URL) into a file, then by the chosen
// item (which) 0 views it, 1 shares it (both from the app's files through the FileProvider), 2 saves it in
// the public Pictures folder and reports where (AppFlags.handleSavedFile)
public final class ImageSaveTask implements Runnable {
    public final String imageUrl;
    public final Activity activity;
    public final int which;
    public final int mode;

    public ImageSaveTask(String imageUrl, Activity activity, int which, int mode) {
        this.imageUrl = imageUrl;
        this.activity = activity;
        this.which = which;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            // Saved images go to the shared Pictures folder, while viewed and shared ones stay in
            // the app's files/images folder.
            File dir = which == 2 ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    : new File(activity.getFilesDir(), "images");
            dir.mkdirs();
            // The millisecond time keeps names apart; the extension is added only once the type is
            // known.
            File file = new File(dir, "image_" + System.currentTimeMillis());
            try (OutputStream out = new FileOutputStream(file)) {
                if (imageUrl.startsWith("data:")) {
                    // Everything after the first comma is taken as the Base64 payload, so
                    // data:image/png;base64,<payload> decodes just <payload>; with no comma
                    // indexOf gives -1 and the whole string is decoded.
                    out.write(Base64.decode(imageUrl.substring(imageUrl.indexOf(',') + 1), Base64.DEFAULT));
                } else {
                    try (InputStream in = new URL(imageUrl).openStream()) {
                        byte[] buffer = new byte[8192];
                        int count;
                        // Copies the stream in 8 KB chunks until end of stream.
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                }
            } catch (Exception e) {
                // A partial file is removed before the exception passes to the outer catch.
                file.delete();
                throw e;
            }
            // Constructing a FileTypeDetector fills the static signature table that
            // detectExtension reads.
            new FileTypeDetector(activity);
            // For example image_<time> becomes image_<time>.jpg, or image_<time>.bin when no
            // signature matches.
            final File image = new File(dir, file.getName() + "." + FileTypeDetector.detectExtension(file));
            file.renameTo(image);
            // Saving ends here, and the saved-file handling runs on the main thread through
            // AppFlags.
            if (which == 2) {
                AppFlags.handleSavedFile(activity, image);
                return;
            }
            // The package name is used as the authority, so getUriForFile throws unless the app's
            // FileProvider is declared under it.
            final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), image);
            // startActivity must run on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    if (which == 0) {
                        intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
                    } else {
                        intent = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/*")
                                .putExtra(Intent.EXTRA_STREAM, uri), activity.getString(R.string.main_menu_share));
                    }
                    // The read grant lets the receiving app open the content URI.
                    activity.startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                }
            });
        } catch (Exception e) {
            // Errors are reported once and nothing is retried.
            DialogUtil.showMessage(activity, e.toString());
        }
    }
}
