/*
 * Handles a dialog's single plain button by mode. Modes 6, 8 and 9 end the app's process, and
 * every other mode, unknown ones included, only dismisses the dialog.
 */
package app.webview;

import android.content.DialogInterface;

// The plain button of a dialog, by mode
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public ChoiceClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 6: // activation: the code's date has passed; 8: the code is wrong; the app ends as in 9
            case 8:
            case 9: // the only button of the notice after the activation is refused: the app ends
                // Killing its own pid ends the process at once, so the dialog is never dismissed
                // and nothing after this call runs.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case 0: // storage permission "manual", 1: exit dialog "cancel", 4: geolocation prompt refused
            case 1:
            case 4:
            case 5: // the saved-file dialog's cancel
            case 7: // activation succeeded: the browser goes on
            default:
                dialog.dismiss();
        }
    }
}
