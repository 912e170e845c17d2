/*
 * Opens the runner's payload as a URL in whichever app handles ACTION_VIEW, using the
 * BrowserActivity reached through the runner's target. The mode decides how the target is read: 10
 * casts it to DialogButtonListener and takes its receiver, and any other mode casts it to
 * DownloadHandler and takes its owner.
 */
package ui;

import android.content.Intent;
import android.net.Uri;

import app.action.ActionRunner;
import app.browser.BrowserActivity;
import app.webview.DownloadHandler;
import app.webview2.DialogButtonListener;

// Main thread, when openDownloadUrl did not take the link: the link opens in the app that views it.
// 10: ActionRunner mode 2 (a dialog button's link), 11: mode 3 (a page download)
public final class MainThreadTask implements Runnable {
    public final int mode;
    public final ActionRunner runner;

    public MainThreadTask(int mode, ActionRunner runner) {
        this.mode = mode;
        this.runner = runner;
    }

    @Override
    public final void run() {
        // Every mode other than 10, including 11, takes the DownloadHandler branch, so a target of
        // the other type throws ClassCastException here.
        BrowserActivity activity = mode == 10 ? (BrowserActivity) ((DialogButtonListener) runner.target).receiver
                : ((DownloadHandler) runner.target).owner;
        // The payload must be a String; startActivity runs on whichever thread calls run, which is
        // why the task is posted to the main thread.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) runner.payload)));
    }
}
