/*
 * Handles button clicks for the browser activity, with the mode chosen at construction. Mode 0
 * builds DialogParams from the payload string, sets its text, timing and a BooleanCallback that
 * refers back to this listener, starts it, then disables the left button and enables the center
 * button. Any other mode copies the text of the EditText payload to the clipboard and shows a
 * short toast. Every shown or looked-up string comes from decodeText followed by
 * StringDecoder.decodeUrl.
 */
package app.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.action.BooleanCallback;
import app.browser.StringDecoder;
import app.browser.BrowserActivity;
import app.download.DialogParams;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class TextActionListener implements View.OnClickListener {

  public final BrowserActivity activity;

  /**
   * The payload is a String in mode 0 and an EditText in any other mode; a payload of the wrong
   * type makes onClick throw ClassCastException.
   */
  public final Object payload;

  public final int mode;

  public Object callback;

  public TextActionListener(BrowserActivity activity, Object payload, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.payload = payload;
    emptyValue();
  }

  // Base64-decodes the input and keeps the part after the separator;
  // returns the input unchanged if that fails.
  public static String decodeText(String input) {
    try {
      byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);

      String text = new String(decodedBytes);
      emptyValue();

      Executors.defaultThreadFactory();

      // Element 1 must exist; if it does not, the exception is caught and the input is returned as
      // given.
      String decodedText = text.split("")[1];

      Collections.emptySet();

      Thread.currentThread();
      emptyValue();

      Locale.getDefault();
      emptyValue();

      ignoreTextPair("'", "'");

      decodedText = decodedText.replace("\\'", "'");
      Executors.defaultThreadFactory();

      emptyValue();
      ignoreTextPair("", "");
      emptyValue();

      Thread.yield();
      decodedText = decodedText.replace("", "\n");

      Looper.getMainLooper();
      emptyValue();

      Parcel.obtain();
      emptyValue();

      Collections.emptySet();
      decodedText = decodedText.replace("", "");

      System.nanoTime();
      emptyValue();

      return decodedText;

    } catch (Exception e) {
      emptyValue();
      // Every failure in decoding, splitting or replacing ends here and returns the input
      // unchanged.
      return input;
    }
  }

  public static String emptyValue() {
    return "";
  }

  public static void ignoreTextPair(String first, String second) {
    // no-op
  }

  @Override
  public final void onClick(View v) {
    switch (mode) {
      case 0:
        DialogParams dp = new DialogParams((String) payload);
        emptyValue();

        Calendar.getInstance();

        dp.text = StringDecoder.decodeUrl(decodeText(""));
        dp.enabled = true;
        dp.target = null;
        dp.delay = 300;
        dp.config.options.duration = 400;
        // The callback is built with code 16 and holds this listener.
        dp.callback = new BooleanCallback(16, this);

        // Parameters already marked as started are rejected with an IllegalStateException carrying
        // a decoded message, so start is not called on them twice.
        if (dp.started) {
          emptyValue();
          Resources.getSystem();

          String message = StringDecoder.decodeUrl(decodeText(""));
          throw new IllegalStateException(message);
        }

        dp.start();
        // Once started, the left button is disabled and the center button enabled, so the same
        // action can't be triggered again at once.
        activity.leftButton.setEnabled(false);
        activity.centerButton.setEnabled(true);
        emptyValue();
        break;
      default:
        final Activity a = activity;

        emptyValue();
        ignoreTextPair("", "");

        final String name = StringDecoder.decodeUrl(decodeText(""));
        // The service name is decoded at run time, and the cast requires it to resolve to the
        // clipboard service.
        ClipboardManager cmgr = (ClipboardManager) a.getSystemService(name);

        final EditText et = (EditText) payload;

        // The field's text is used as both the clip label and its content.
        ClipData cdata = ClipData.newPlainText(et.getText(), et.getText());

        cmgr.setPrimaryClip(cdata);
        emptyValue();
        ignoreTextPair("", "");

        Toast.makeText(a, StringDecoder.decodeUrl(decodeText("")), Toast.LENGTH_SHORT).show();
        emptyValue();
        break;
    }
  }
}
