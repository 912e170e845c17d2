package app.action;

// A callback by mode: 23 is the background executor (DialogUtil.getPermissionCallback), 16 the download listener
public class BooleanCallback extends listener.DownloadCallback {
    public final int mode;
    public final Object target;

    public BooleanCallback(int mode) {
        this(mode, null);
    }

    public BooleanCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    // 23: runs the task off the main thread
    public void execute(Runnable task) {
        new Thread(task).start();
    }

    // DialogUtil.requestPermissionsWithCallback's answer. 18 (system) and 19 (X5): the Android permissions behind a
    // page's permission request; missing ones were just asked and the caller grants the page request itself
    public void onResult(boolean granted) {
        switch (mode) {
            case 18:
            case 19:
                android.util.Log.i("BooleanCallback", target + (granted ? ": permissions held" : ": permissions asked"));
                break;
        }
    }
}
