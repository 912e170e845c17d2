/*
 * Resets and hides the progress bar at the end of a progress animation. Mode 0 acts on a
 * WebPageController and any other mode on a WebViewController. It reads the progress field that
 * AnimatorUpdateListener writes during the animation.
 */
package app.webview2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Progress animation end: a bar that reached 100 is reset and hidden (mode 0 WebPageController, mode 1 WebViewController)
public final class AnimatorStateListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object target;

    public AnimatorStateListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.mode) {
            case 0:
                WebPageController page = (WebPageController) this.target;
                // Only an animation that ended at 100 hides the bar. One that stopped at 95 keeps
                // it visible for the animation that follows.
                if (page.progress == 100) {
                    page.progress = 0;
                    page.progressBar.setVisibility(View.GONE);
                }
                break;
            default:
                WebViewController controller = (WebViewController) this.target;
                if (controller.progress == 100) {
                    controller.progress = 0;
                    controller.progressBar.setVisibility(View.GONE);
                }
                break;
        }
    }
}
