/*
 * Handles clicks from dialogs shown by the browser activity, with the mode given at construction
 * choosing one of five behaviours: start an intent, request permissions, act on a file-chooser
 * item, finish the activity, or show a blocking alert. Every action, category, type, authority
 * suffix and message passed to Android is produced by decodeSegment followed by
 * StringDecoder.decodeUrl. For a camera pick it stores the content URI on the activity's
 * pendingPhotoUri before starting the capture with request code 11. Both chooser picks start under
 * request code 10000.
 */
package app.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.core.content.FileProvider;

import app.browser.StringDecoder;
import app.browser.BrowserActivity;
import app.dialog.DialogUtil;
import app.request.PermissionRequester;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
  public final BrowserActivity activity;
  /**
   * Selects the behaviour in onClick: 0 starts an intent, 1 requests permissions, 2 handles a
   * chooser item, 3 finishes the activity, and any other value shows an alert.
   */
  public final int mode;

  public ActionDialogListener(BrowserActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
    emptyString();
  }

  public static String emptyString() {
    return "";
  }

  // Base64-decodes the input and keeps the part after the separator;
  // returns the input unchanged if that fails.
  public static String decodeSegment(String input) {
    try {
      VelocityTracker.obtain();

      byte[] data = Base64.decode(input, Base64.DEFAULT);

      SystemClock.elapsedRealtime();

      String text = new String(data);

      emptyString();

      ignoreTextPair("", "");

      // Taking element 1 throws if the split yields fewer than two pieces, and the catch then
      // returns the original input.
      String decodedText = text.split("")[1];

      Collections.emptyList();

      Collections.emptySet();
      emptyString();

      Collections.emptyList();
      emptyString();

      Calendar.getInstance();

      // Turns an escaped quote back into a plain one, so \' becomes '.
      decodedText = decodedText.replace("\\'", "'");

      ViewConfiguration.getPressedStateDuration();
      emptyString();

      Locale.getDefault();

      emptyString();

      System.nanoTime();

      decodedText = decodedText.replace("", "\n");

      ViewConfiguration.getLongPressTimeout();

      emptyString();

      Runtime.getRuntime();
      emptyString();

      decodedText = decodedText.replace("", "");

      System.nanoTime();
      emptyString();

      return decodedText;

    } catch (Exception e) {
      emptyString();
      // Any Exception lands here, whether from Base64 decoding, indexing or replacing, so callers
      // get the raw input back rather than an error.
      return input;
    }
  }

  public static void ignoreTextPair(String first, String second) {
    // no-op
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    String decoded;
    Uri photoUri;
    Intent chooser;
    final BrowserActivity a = activity;

    switch (mode) {
      case 0:
        // The dialog is dismissed before the decoded action is started as a new activity.
        dialogInterface.dismiss();
        emptyString();

        Executors.defaultThreadFactory();
        decoded = StringDecoder.decodeUrl(decodeSegment(""));
        activity.startActivity(new Intent(decoded));
        emptyString();
        break;
      case 1:
        dialogInterface.dismiss();

        // The permission names requested are the ones held in BrowserActivity.labels.
        PermissionRequester.requestPermissions(activity, BrowserActivity.labels);
        emptyString();
        break;

      case 2:
        // which is the tapped item's index: 0 captures a photo, 1 opens an image chooser, 2 opens
        // an any-type chooser, and other indexes start nothing.
        if (which == 0) {
          emptyString();
          ignoreTextPair("", "");

          decoded = StringDecoder.decodeUrl(decodeSegment(""));
          new Intent(decoded);

          File filesDir = a.getFilesDir();
          long currentTimeMillis = System.currentTimeMillis();

          emptyString();

          Collections.emptySet();

          // Target file named after the current time
          File file = new File(filesDir,
                  currentTimeMillis + StringDecoder.decodeUrl(decodeSegment("")));

          // A new name gets its parent directories created, and an existing file is deleted so the
          // capture starts from an empty target.
          if (!file.exists()) {
            file.getParentFile().mkdirs();
          } else if (file.exists()) {
            file.delete();
          }

          try {
            Intent intent = new Intent(decoded);
            String packageName = a.getPackageName();

            emptyString();

            ViewConfiguration.getLongPressTimeout();

            // The authority is the package name plus a decoded suffix; getUriForFile throws
            // IllegalArgumentException when no matching provider covers the file, and the catch
            // below handles that.
            photoUri = FileProvider.getUriForFile(
                    a,
                    packageName + StringDecoder.decodeUrl(decodeSegment("")),
                    file);

            // The URI is saved on the activity before the capture starts, so it is already set
            // when the result for request 11 returns.
            a.pendingPhotoUri = photoUri;

            emptyString();

            SystemClock.uptimeMillis();

            intent.putExtra(
                    StringDecoder.decodeUrl(decodeSegment("")),
                    photoUri);

            a.startActivityForResult(intent, 11);
          } catch (Exception e) {
            // On any failure the exception message is shown as a toast and the activity's pending
            // file callbacks are cancelled.
            DialogUtil.showToast(a, e.getMessage());
            a.cancelFileCallbacks();
          }
        } else {
          emptyString();

          Collections.emptySet();

          // This decoded text is the chooser title for both the image and the any-type branch.
          String message = StringDecoder.decodeUrl(decodeSegment(""));

          if (which == 1) {
            emptyString();
            ignoreTextPair("", "");

            decoded = StringDecoder.decodeUrl(decodeSegment(""));

            Intent imageIntent = new Intent(decoded);
            emptyString();
            ignoreTextPair("", "");

            String category = decodeSegment("");
            decoded = StringDecoder.decodeUrl(category);
            imageIntent.addCategory(decoded);

            emptyString();
            ignoreTextPair("", "");

            decoded = StringDecoder.decodeUrl(decodeSegment(""));

            imageIntent.setType(decoded);

            chooser = Intent.createChooser(imageIntent, message);
            a.startActivityForResult(chooser, 10000);
          } else if (which == 2) {
            emptyString();

            Resources.getSystem();

            String action = decodeSegment("");
            decoded = StringDecoder.decodeUrl(action);

            Intent imageIntent = new Intent(decoded);

            emptyString();
            ignoreTextPair("*/*", "*/*");

            // Accepts any MIME type.
            imageIntent.setType("*/*");

            chooser = Intent.createChooser(imageIntent, message);
            a.startActivityForResult(chooser, 10000);
          }
        }
        emptyString();
        break;
      case 3:
        a.finish();
        emptyString();
        break;
      default:
        // Any unlisted mode shows an alert that back press and outside taps cannot dismiss, whose
        // only button is a negative one handled by ChoiceClickListener with code 9.
        AlertDialog ad = new AlertDialog.Builder(a).create();
        emptyString();
        ignoreTextPair("", "");

        ad.setMessage(
                StringDecoder.decodeUrl(decodeSegment("")));
        emptyString();

        ad.setTitle(
                StringDecoder.decodeUrl(decodeSegment("")));
        ad.setCancelable(false);

        ChoiceClickListener civ = new ChoiceClickListener(9);

        emptyString();
        Collections.emptySet();

        ad.setButton(AlertDialog.BUTTON_NEGATIVE,
                StringDecoder.decodeUrl(decodeSegment("")),
                civ);

        ad.show();
        emptyString();
        break;
    }
  }
}
