/*
 * Keeps a dialog's title, message and two buttons in public fields and builds a non-cancelable
 * AlertDialog from them only when show() runs, so every field must be set before that call.
 */
package app.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// A page or exit dialog: set the fields, then show()
public final class AlertDialogBuilder {
    public final Context context;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialog show() {
        // With setCancelable(false), back presses and outside taps do nothing, so a button is the
        // only way out of the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).setCancelable(false).create();
        dialog.show();
        return dialog;
    }
}
