/*
 * Responds to a dialog being cancelled, for example by back press or an outside tap, by telling
 * the browser activity to cancel its pending file callbacks. It also carries a decoder that
 * Base64-decodes input, keeps the text after a fixed separator and unescapes quotes and newlines,
 * falling back to the raw input on any error.
 */
package app.webview;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;

import app.browser.BrowserActivity;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class CancelListener implements DialogInterface.OnCancelListener {

  /**
   * The activity whose pending file callbacks are cancelled when the dialog is cancelled.
   */
  public final BrowserActivity activity;

  public CancelListener(BrowserActivity activity) {
    this.activity = activity;
    emptyMarker();
  }

  public static String emptyMarker() {
    return "it0wccc15b0nfm3n4pycouqir0m2a6yzz9ep9cfet0uzqq5i0";
  }

  public static void ignoreTextPair(String first, String second) {
    // no-op
  }

  // Base64-decodes the input and keeps the part after the separator;
  // returns the input unchanged if that fails.
  public static String decodeSection(String input) {
    try {
      TimeUnit.values();
      byte[] encoded = Base64.decode(input, Base64.DEFAULT);
      SystemClock.elapsedRealtime();

      String joined = new String(encoded);
      emptyMarker();
      Runtime.getRuntime();

      // Splits on a fixed three-character separator, and element 1 is the text between its first
      // and second occurrence.
      String[] ticks = joined.split("e\u01d4\u0109");
      Thread.yield();

      // With no separator there is no element 1, and the resulting exception makes the method
      // return the input unchanged.
      String unquoted = ticks[1];

      Executors.defaultThreadFactory();
      emptyMarker();
      emptyMarker();
      Thread.currentThread();

      unquoted = unquoted.replace("\\'", "'");

      Looper.getMainLooper();
      emptyMarker();
      VelocityTracker.obtain();
      emptyMarker();

      System.nanoTime();

      // An escaped \n becomes a real newline and an escaped \r is removed, so a\r\nb ends up as a,
      // newline, b.
      unquoted = unquoted.replace("\\n", "\n");

      Looper.getMainLooper();
      emptyMarker();
      Thread.yield();

      emptyMarker();
      Parcel.obtain();

      unquoted = unquoted.replace("\\r", "");

      VelocityTracker.obtain();
      emptyMarker();

      return unquoted;

    } catch (Exception e) {
      emptyMarker();
      return input;
    }
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.cancelFileCallbacks();
    emptyMarker();
  }
}
