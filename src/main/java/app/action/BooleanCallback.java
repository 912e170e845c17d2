/*
 * One callback class whose behaviour is picked by mode: execute starts a task on a new thread, and
 * onResult answers a page's permission request with a grant or a deny. target holds whatever
 * object the chosen mode needs and is null when the one-argument constructor is used.
 */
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
        // Each call starts a fresh thread; no pool is used and nothing joins the thread.
        new Thread(task).start();
    }

    // DialogUtil.requestPermissionsWithCallback's answer. 18 (system) and 19 (X5): the Android permissions behind a
    // page's permission request (the target); the page gets its resources only while they are held, else a deny
    public void onResult(boolean granted) {
        // Modes other than 18 and 19 ignore the result.
        switch (mode) {
            case 18:
                android.webkit.PermissionRequest request = (android.webkit.PermissionRequest) target;
                // A grant passes back every resource the page asked for.
                if (granted) request.grant(request.getResources()); else request.deny();
                break;
            case 19:
                com.tencent.smtt.export.external.interfaces.PermissionRequest x5Request =
                        (com.tencent.smtt.export.external.interfaces.PermissionRequest) target;
                if (granted) x5Request.grant(x5Request.getResources()); else x5Request.deny();
                break;
        }
    }
}
