/*
 * Consumes the Back key on dialogs that must be answered by a button.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

// The Back key on a dialog that must be answered by its buttons:
// mode 0 the update dialog, mode 1 the activation dialog; Back is consumed, the dialog stays
public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final int mode;

    public BackKeyListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true for Back marks the key as handled, so the dialog is not cancelled; every
        // other key returns false and is handled normally.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
