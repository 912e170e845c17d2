/*
 * Mode 0 swallows every touch. Any other mode focuses the touched view on a press or release and
 * returns false, so the view still handles the touch itself.
 */
package app.webview;

import android.view.MotionEvent;
import android.view.View;

// Touch listener: mode 0 consumes every touch; modes 1 (system web view) and 2 (X5 web view) give the
// touched web view the focus (so its inputs get the keyboard) and let the touch through
public final class TouchConsumer implements View.OnTouchListener {
    public final int mode;

    public TouchConsumer(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (this.mode == 0) {
            return true;
        }
        int action = event.getAction();
        // The hasFocus test avoids a second focus request on the release of the same tap.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
