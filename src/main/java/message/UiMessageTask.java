/*
 * Shows the message as a toast through DialogUtil.showToast, whatever the mode. It must be posted
 * to the main thread.
 */
package message;

import android.app.Activity;

import app.dialog.DialogUtil;

// Runs on the main thread: mode 1 (DialogUtil.showMessage) shows the message as a toast
public final class UiMessageTask implements Runnable {
    public final Activity activity;
    public final String message;
    public final int mode;

    public UiMessageTask(Activity activity, String message, int mode) {
        this.activity = activity;
        this.message = message;
        this.mode = mode;
    }

    @Override
    public final void run() {
        DialogUtil.showToast(activity, message);
    }
}
