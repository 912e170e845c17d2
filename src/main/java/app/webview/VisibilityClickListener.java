/*
 * Toggles the offline layer and the status title according to the start-check result fixed at
 * construction.
 */
package app.webview;

import android.view.View;

import app.browser.BrowserActivity;

// Offline and status screens: mode 0 (retry image) hides the offline layer when the start check passed,
// mode 1 (status title) hides the title and, when the check failed, brings the offline layer back
public final class VisibilityClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final boolean passed;
    public final int mode;

    public VisibilityClickListener(BrowserActivity activity, boolean passed, int mode) {
        this.activity = activity;
        this.passed = passed;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (this.mode == 0) {
            // If the check failed, mode 0 makes the layer visible again, so a retry click leaves
            // the offline screen in place.
            activity.offlineLayer.setVisibility(passed ? View.GONE : View.VISIBLE);
        } else {
            // Every mode other than 0 takes this branch.
            activity.titleView.setVisibility(View.GONE);
            if (!passed) activity.offlineLayer.setVisibility(View.VISIBLE);
        }
    }
}
