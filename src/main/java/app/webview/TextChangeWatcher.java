/*
 * Calls the activity's updateNavButtons after every edit of the watched text, so the navigation
 * buttons are refreshed whenever that text changes. The two other watcher callbacks are empty.
 */
package app.webview;

import android.text.Editable;
import android.text.TextWatcher;

import app.browser.BrowserActivity;

// Address bar (mode 0): its text changes with each page start, finish and title, so the back/forward buttons follow
public final class TextChangeWatcher implements TextWatcher {
    public final BrowserActivity activity;
    public final int mode;

    public TextChangeWatcher(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits made while currentContainer is still null cause no refresh.
        if (activity.currentContainer != null) {
            activity.updateNavButtons();
        }
    }
}
