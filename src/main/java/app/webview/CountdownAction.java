/*
 * A countdown on the main thread whose onFinish acts by mode. The first constructor gives mode 0
 * five seconds and other modes one second. The second constructor fixes mode 2 with three seconds
 * for a popup. Ticks arrive every second, but only mode 0 uses them.
 */
package app.webview;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.PopupWindow;

import app.browser.AppInit;
import app.browser.BrowserActivity;

// Timed actions on the main thread: mode 0 counts the status title down and hides it,
// mode 1 turns a shown custom view to landscape when the video asks for it, mode 2 closes the menu popup
public final class CountdownAction extends CountDownTimer {
    public final int mode;
    public final BrowserActivity activity;
    public final PopupWindow popup;

    public CountdownAction(BrowserActivity activity, int mode) {
        // Mode 0 lasts 5000 ms, so the title counts 5, 4, 3, 2, 1. Mode 1 only waits 1000 ms
        // before onFinish.
        super(mode == 0 ? 5000 : 1000, 1000);
        this.mode = mode;
        this.activity = activity;
        this.popup = null;
    }

    public CountdownAction(PopupWindow popup) {
        super(3000, 1000);
        this.mode = 2;
        this.activity = null;
        this.popup = popup;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mode == 0) {
            // Rounding up turns 4001 ms left into 5 rather than 4, so the first tick shows the
            // full count.
            activity.titleView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
        }
    }

    @Override
    public void onFinish() {
        switch (mode) {
            case 0:
                activity.titleView.setVisibility(View.GONE);
                break;
            case 1:
                // Landscape is requested only when AppInit.enabled is set; otherwise the
                // orientation is left alone.
                if (AppInit.enabled) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                // The popup may already be closed before the three seconds pass, so isShowing is
                // checked first.
                if (popup.isShowing()) popup.dismiss();
                break;
        }
    }
}
