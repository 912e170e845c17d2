/*
 * One listener class serves the flashlight screen's buttons, with each instance bound to the
 * action code given at construction. Code 0 finishes the host activity, and code 1 flips the
 * host's flashOn flag and calls updateFlash to apply it. Any other code builds a typed intent from
 * decoded action and MIME strings. That intent is then started through a system chooser with a
 * decoded title, for a result with request code 100.
 */
package share.intent;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;

import app.browser.StringDecoder;
import app.flash.activity.FlashlightActivity;

import java.util.Collections;

public final class ShareClickListener implements View.OnClickListener {
  /**
   * Selects the behavior in onClick: 0, 1, or any other value for sharing.
   */
  public final int action;
  public final FlashlightActivity host;

  public ShareClickListener(FlashlightActivity host, int action) {
    this.action = action;
    this.host = host;
    shareMarker();
  }

  /**
   * Base64-decodes the input and takes the text after the first separator, then unescapes quotes
   * and \n and removes escaped \r. Any exception, including a payload with no separator, returns
   * the input unchanged.
   */
  public static String decodeShareText(String encoded) {
    String decoded;
    try {
      Collections.emptyList();
      byte[] bytes = Base64.decode(encoded, 0);
      Collections.emptyList();
      String text = new String(bytes);
      shareMarker();
      shareProbe("afĕ", "afĕ");
      decoded = text.split("afĕ")[1];
    } catch (Exception e) {
      shareMarker();
      return encoded;
    }
    Runtime.getRuntime();
    shareMarker();
    shareProbe("\\'", "\\'");
    shareMarker();
    System.currentTimeMillis();
    decoded = decoded.replace("\\'", "'");
    shareMarker();
    Resources.getSystem();
    shareMarker();
    shareProbe("\n", "\n");
    decoded = decoded.replace("\\n", "\n");
    Resources.getSystem();
    shareMarker();
    shareProbe("\\r", "\\r");
    shareMarker();
    Collections.emptyList();
    decoded = decoded.replace("\\r", "");
    Parcel.obtain();
    shareMarker();
    return decoded;
  }

  public static String shareMarker() {
    return "vpetwuseh3pedd7fd7yu7lg2bsf42xc9zb37xalwq";
  }

  public static void shareProbe(String encoded, String value) {}

  @Override
  public final void onClick(View view) {
    switch (action) {
      case 0:
        host.finish();
        shareMarker();
        return;
      case 1:
        // The flag is flipped before updateFlash so that the call sees the new state.
        host.flashOn = !host.flashOn;
        host.updateFlash();
        shareMarker();
        return;
      default:
        shareMarker();
        shareProbe("Ye6fiMSBYWbElVljTzh4STlqWWNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMa2RGVkY5RFQwNVVSVTVVWTJIRWc4ZWN3N3JFanc9PWFmxJXDuWXEgw==",
        "Ye6fiMSBYWbElVljTzh4STlqWWNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMa2RGVkY5RFQwNVVSVTVVWTJIRWc4ZWN3N3JFanc9PWFmxJXDuWXEgw==");
        String intentAction = decodeShareText("Ye6fiMSBYWbElVljTzh4STlqWWNTRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMa2RGVkY5RFQwNVVSVTVVWTJIRWc4ZWN3N3JFanc9PWFmxJXDuWXEgw==");
        intentAction = StringDecoder.decodeUrl(intentAction);
        Intent intent = new Intent(intentAction);
        shareMarker();
        shareProbe("xavHmMSDYWbElVljZWF4SkZqWWNTRGFXMWhaMlV2S21OaHhJUEhtbWJFa1E9PWFmxJXDuseUxIU=",
        "xavHmMSDYWbElVljZWF4SkZqWWNTRGFXMWhaMlV2S21OaHhJUEhtbWJFa1E9PWFmxJXDuseUxIU=");
        String mimeType = decodeShareText("xavHmMSDYWbElVljZWF4SkZqWWNTRGFXMWhaMlV2S21OaHhJUEhtbWJFa1E9PWFmxJXDuseUxIU=");
        mimeType = StringDecoder.decodeUrl(mimeType);
        intent.setType(mimeType);
        shareMarker();
        shareProbe("x5RmxIVhZsSVeDVURHVzU1RZMkhFZyttQWllYUxxZVM2ak9lN3RPZWdnZVdidnVlSmgyTmh4SU5sdzdyRWt3PT1hZsSVw7nHmMSH",
        "x5RmxIVhZsSVeDVURHVzU1RZMkhFZyttQWllYUxxZVM2ak9lN3RPZWdnZVdidnVlSmgyTmh4SU5sdzdyRWt3PT1hZsSVw7nHmMSH");
        String chooserTitle = decodeShareText("x5RmxIVhZsSVeDVURHVzU1RZMkhFZyttQWllYUxxZVM2ak9lN3RPZWdnZVdidnVlSmgyTmh4SU5sdzdyRWt3PT1hZsSVw7nHmMSH");
        chooserTitle = StringDecoder.decodeUrl(chooserTitle);
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        // The chooser is started for a result, so the host receives request code 100 back when it
        // closes.
        host.startActivityForResult(chooser, 100);
        shareMarker();
        return;
    }
  }
}
