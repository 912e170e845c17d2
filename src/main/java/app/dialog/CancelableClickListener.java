/*
 * A dialog button whose effect is fixed at construction.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Process;

// The notice's other button: closes the notice when it may be dismissed, else closes the app
public final class CancelableClickListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public CancelableClickListener(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // When the notice may not be dismissed, the whole process is killed at once and no
        // activity is finished first.
        if (cancelable) dialog.dismiss();
        else Process.killProcess(Process.myPid());
    }
}
