/*
 * Answers a long press on the browser's web view by offering an image menu when the press lands on
 * an image. It first requires storage permission from the hosting BrowserActivity and then checks
 * the web view's hit test result. Only then does it build a four-item single-choice dialog, whose
 * clicks go to a DialogClickListener given this listener, the code 3 and the hit test result.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.browser.BrowserActivity;
import app.browser.R;
import app.touch.GestureWebView;
import app.config.AppConfig;
import app.webview2.DialogClickListener;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class ImageLongClickListener2 implements View.OnLongClickListener {
  public final Activity activity;
  public final GestureWebView webView;

  public ImageLongClickListener2(Activity activity, GestureWebView webView) {
    this.activity = activity;
    this.webView = webView;
    webMarker();
  }

  /**
   * Base64-decodes the input and keeps the segment after the first separator. It then unescapes
   * quotes and \n and drops escaped \r; any exception returns the input as is.
   */
  public static String decodeBase64Text(String encoded) {
    String decoded;
    try {
      Collections.emptyList();
      byte[] bytes = Base64.decode(encoded, 0);
      Runtime.getRuntime();
      String text = new String(bytes);
      webMarker();
      logProbe("\u01d6\u00fa\u0113", "\u01d6\u00fa\u0113");
      String[] parts = text.split("\u01d6\u00fa\u0113");
      Looper.getMainLooper();
      decoded = parts[1];
    } catch (Exception e) {
      webMarker();
      return encoded;
    }
    Collections.emptyList();
    webMarker();
    logProbe("\\'", "\\'");
    webMarker();
    logProbe("'", "'");
    decoded = decoded.replace("\\'", "'");
    Resources.getSystem();
    webMarker();
    webMarker();
    TimeUnit.values();
    decoded = decoded.replace("\\n", "\n");
    webMarker();
    logProbe("\\r", "\\r");
    webMarker();
    Thread.yield();
    decoded = decoded.replace("\\r", "");
    ViewConfiguration.getLongPressTimeout();
    webMarker();
    return decoded;
  }

  public static void logProbe(String encoded, String value) {}

  public static String webMarker() {
    return "y2biu27jgebcua3vvn2ub9n";
  }

  @Override
  public final boolean onLongClick(View view) {
    // Returns false without consuming the press when the activity reports that storage permission
    // is missing. The activity must be a BrowserActivity, or the cast throws.
    if (!((BrowserActivity) activity).ensureStoragePermission()) {
      return false;
    }
    WebView.HitTestResult result = webView.getHitTestResult();
    // Only plain images and linked images open the menu; any other hit type leaves the press to
    // other handlers.
    if (result.getType() != WebView.HitTestResult.IMAGE_TYPE && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
      return false;
    }
    // The long press is consumed even when the image menu is off.
    if (!AppConfig.imageMenuEnabled) {
      return true;
    }
    DialogUtil.requestPermissions(activity);
    // Items are view, share, save and more, in that order, and the first item starts checked.
    String[] items = {activity.getString(R.string.page_menu_view_image), activity.getString(R.string.main_menu_share), activity.getString(R.string.page_menu_save_image), activity.getString(R.string.main_menu_more)};
    AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(items, 0, new DialogClickListener(this, 3, result)).create();
    dialog.setCancelable(true);
    dialog.setTitle(activity.getString(R.string.page_menu_other));
    dialog.show();
    return true;
  }
}
