/*
 * Handles a button press in a dialog by branching on kind, with payload and target cast to types
 * fixed for each kind. The default kind saves a long-pressed web image on a background thread.
 * Kind 1 opens an update download, and kind 2 starts an activity for a URL using an intent action
 * that decodeText recovers at run time. Kind 0 grants a geolocation request. decodeText and the
 * static helpers keep no state, so they may be called in any order.
 */
package app.webview2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.dialog.ImageLongClickListener2;
import app.dialog.ImageSaveTask;
import app.dialog.UpdateChecker;

import java.util.Calendar;
import java.util.Collections;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0, 1 or 2 takes the image-saving path.
     */
    public final int kind;
    /**
     * Holds an ImageLongClickListener2 for the default kind and a String URL or origin for kinds
     * 0, 1 and 2; a mismatched type fails with ClassCastException only when the button is pressed.
     */
    public final Object payload;
    /**
     * Holds a WebView.HitTestResult, UpdateChecker, BrowserActivity or
     * GeolocationPermissionsCallback, depending on kind.
     */
    public final Object target;

    /**
     * Returns a constant string and has no side effects, so the calls that drop its result change
     * nothing.
     */
    public static String dialogKey() {
        return "uj5fmw1ho2apdpm48d1ufvxbbdq0sxvrf5kilz";
    }

    public DialogClickListener(Object payload, int kind, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        dialogKey();
    }

    /**
     * Works like the other constructor, with the arguments reordered and the payload typed as a
     * URL string.
     */
    public DialogClickListener(Object target, String url, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = url;
        dialogKey();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            default:
                String imageUrl = ((WebView.HitTestResult) target).getExtra();
                // Any which below 3, including the negative codes of dialog buttons, starts a save
                // with which as the task's mode; larger values only close the dialog.
                if (which < 3) {
                    Activity activity = ((ImageLongClickListener2) payload).activity;
                    ImageSaveTask task = new ImageSaveTask(imageUrl, activity, which, 0);
                    new Thread(task).start();
                }
                dialog.cancel();
                dialogKey();
                return;
            case 1:
                BrowserActivity browserActivity = ((UpdateChecker) target).context;
                String downloadUrl = (String) payload;
                browserActivity.openDownloadUrl(browserActivity, downloadUrl);
                dialogKey();
                return;
            case 2:
                android.net.Uri uri = android.net.Uri.parse((String) payload);
                dialogKey();
                String action = "x5bHlMSHYsecxId4NWpIbU1TRlkySEVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtRmpkR2x2Ymk1V1NVVlhZMkhFZzJGbXhJVT1ix5zEh8eUYsSJ";
                traceDialogCall(action, action);
                // The action is split and unescaped by decodeText, then passed through
                // StringDecoder.decodeUrl; if decodeText fails it returns the encoded text, and
                // that text becomes the action.
                String actionDecoded = StringDecoder.decodeUrl(decodeText(action));
                android.content.Intent intent = new android.content.Intent(actionDecoded, uri);
                ((BrowserActivity) target).startActivity(intent);
                dialog.dismiss();
                dialogKey();
                return;
            case 0:
                String payloadUrl = (String) payload;
                GeolocationPermissionsCallback callback = (GeolocationPermissionsCallback) target;
                // Grants the origin held in payload and asks for the grant to be retained, so
                // later requests from that origin are not prompted again.
                callback.invoke(payloadUrl, true, true);
                dialogKey();
                return;
        }
    }

    // Base64-decodes the input and returns the part after the separator; on failure returns the input unchanged
    public static String decodeText(String encoded) {
        try {
            ViewConfiguration.getLongPressTimeout();
            // Example: if the decoded text is "x", the separator, then "a\\nb", split[1] is
            // "a\\nb" and the result is a, a newline, then b. Text without the separator throws
            // ArrayIndexOutOfBoundsException and falls to the catch.
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            VelocityTracker.obtain();
            // The bytes are read with the platform default charset.
            String decodedString = new String(decoded);
            dialogKey();
            traceDialogCall("b\u01dc\u0107", "b\u01dc\u0107");
            // split takes a regular expression, but this separator contains no metacharacters, so
            // it matches literally; any text after a second separator is dropped.
            String[] split = decodedString.split("b\u01dc\u0107");
            Calendar.getInstance();
            String value = split[1];
            Runtime.getRuntime();
            dialogKey();
            Thread.currentThread();
            dialogKey();
            traceDialogCall("'", "'");
            value = value.replace("\\'", "'");
            SystemClock.uptimeMillis();
            dialogKey();
            traceDialogCall("\\n", "\\n");
            dialogKey();
            traceDialogCall("\n", "\n");
            value = value.replace("\\n", "\n");
            Collections.emptySet();
            dialogKey();
            Thread.currentThread();
            dialogKey();
            Runtime.getRuntime();
            value = value.replace("\\r", "");
            Thread.yield();
            dialogKey();
            return value;
        } catch (Exception e) {
            dialogKey();
            return encoded;
        }
    }

    // Intentionally does nothing
    public static void traceDialogCall(String b64, String keyMatch) {
    }
}
