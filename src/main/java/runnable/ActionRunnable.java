package runnable;

import app.webview.TextActionListener;

// Main-thread action by mode: 7 (download completed) makes the panel's start button usable again
public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public ActionRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        TextActionListener listener = (TextActionListener) target;
        listener.activity.leftButton.setEnabled(true);
        listener.activity.centerButton.setEnabled(false);
    }
}
