/*
 * Copies each animated value into the controller's progress field and its bar. Mode 0 targets a
 * WebPageController, and any other mode a WebViewController.
 */
package app.webview2;

import android.animation.ValueAnimator;

// Progress animation step: mode 0 drives a WebPageController, mode 1 a WebViewController
public final class AnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;

    public AnimatorUpdateListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does; a float animator
        // would fail this cast.
        int value = (Integer) animation.getAnimatedValue();
        switch (this.mode) {
            case 0:
                WebPageController page = (WebPageController) this.target;
                // Keeping the field in step lets AnimatorStateListener see 100 when the animation
                // ends.
                page.progress = value;
                page.progressBar.setProgress(value);
                break;
            default:
                WebViewController controller = (WebViewController) this.target;
                controller.progress = value;
                controller.progressBar.setProgress(value);
                break;
        }
    }
}
