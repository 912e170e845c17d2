/*
 * Run on the main thread, this shows the activity's bottom bar with the link and three relabelled
 * buttons. The left button gets a fresh TextActionListener (mode 0) for this URL. This object is
 * the click handler of both the center and right buttons, and each of them only hides the bar.
 */
package app.webview;

import android.app.Activity;
import android.view.View;

import app.browser.BrowserActivity;
import app.browser.R;

// Main thread: shows the download panel for a link. Left starts the download (TextActionListener mode 0),
// center (usable while it runs) and right hide the panel
public final class DownloadDialogTask implements Runnable, View.OnClickListener {
    public final BrowserActivity activity;
    public final Activity host;
    public final String url;

    public DownloadDialogTask(BrowserActivity activity, Activity host, String url) {
        this.activity = activity;
        this.host = host;
        this.url = url;
    }

    @Override
    public final void run() {
        activity.bottomBar.setVisibility(View.VISIBLE);
        activity.statusText.setText(url);
        // Left starts enabled and center disabled. ActionRunnable mode 7 restores this same pair
        // when a download completes.
        activity.leftButton.setText(R.string.download);
        activity.leftButton.setEnabled(true);
        activity.leftButton.setOnClickListener(new TextActionListener(activity, url, 0));
        activity.centerButton.setText(R.string.hide);
        activity.centerButton.setEnabled(false);
        activity.centerButton.setOnClickListener(this);
        activity.rightButton.setText(R.string.close);
        activity.rightButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Center and right both only hide the bar; nothing here stops a running download.
        activity.bottomBar.setVisibility(View.GONE);
    }
}
