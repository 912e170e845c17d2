/*
 * Answers a page dialog's JsResult from either the system web view or the SDK web view. Modes 1
 * and 3 confirm it, and every other mode cancels it.
 */
package app.webview2;

import android.content.DialogInterface;
import android.webkit.JsResult;

// A page dialog button on the JsResult of either web view: modes 0 and 2 cancel it, 1 and 3 confirm it
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object receiver;

    public DialogButtonListener(Object receiver, int mode) {
        this.receiver = receiver;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean confirm = mode == 1 || mode == 3;
        // Any receiver that is not an android.webkit.JsResult is cast to the SDK's JsResult, so a
        // receiver of a third type throws ClassCastException.
        if (receiver instanceof JsResult) {
            if (confirm) ((JsResult) receiver).confirm(); else ((JsResult) receiver).cancel();
        } else {
            com.tencent.smtt.export.external.interfaces.JsResult result =
                    (com.tencent.smtt.export.external.interfaces.JsResult) receiver;
            if (confirm) result.confirm(); else result.cancel();
        }
    }
}
