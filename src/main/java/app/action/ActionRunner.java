/*
 * Runs one deferred step, picked by the integer mode, on a target and payload captured at
 * construction, so callers can hand the work to a handler, executor or dialog as a plain Runnable.
 * Each numbered case casts target and payload to the types it needs. The steps include loading a
 * URL, falling back to the main thread when a download link cannot be opened, granting or
 * requesting web permissions, announcing a saved file, showing a toast, and reporting permission
 * checks. Others link or unlink lifecycle callbacks, call a reflected activity method, queue a
 * notification, release a tracked item or deliver a typeface. Any mode outside 0 to 14 passes the
 * target to a ResultHandler. Every throwable escaping run is rethrown as is, without wrapping.
 */
package app.action;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.StringDecoder;

import app.webview.ChoiceClickListener;
import app.webview.DialogClickHandler;
import app.webview.DownloadHandler;

import app.webview2.ChromeClient;
import app.webview2.ChromeClientHandler;
import app.webview2.DialogButtonListener;

import app.dialog.DialogUtil;
import app.dialog.DialogPopup;
import utils.ListenerHolder;

import download.DownloadQueue;

import alert.AlertDialogBuilder;

import alert.AlertParams;

import ui.MainThreadTask;

import compat.ActivityReflection;
import compat.LifecycleCallbacks;
import compat.PermissionResultCallback;

import callbacks.ResultHandler;

import fonts.FontRequestHolder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import widget.TypefaceCallback;

import tracking.TrackedItem;
import tracking.Tracker;
import tracking.TrackerState;

/**
 * Holds a mode and two untyped references that never change after construction. Each mode must be
 * paired with objects of exactly the types its case casts to, or run fails with a
 * ClassCastException.
 */
public final class ActionRunner implements Runnable {

    /**
     * Selects the case in run. Values 0 to 14 have their own branch, and any other value reaches
     * the default branch, which requires payload to be a ResultHandler.
     */
    public final int mode;
    public final Object target;
    public final Object payload;

    /**
     * Builds a mode-0 runner with the bus as target and a new ListenerHolder(9, false) as payload.
     * When run, it takes the holder's listener and passes it to the bus.
     */
    public ActionRunner(EventBus bus) {
        this.mode = 0;
        this.target = bus;
        this.payload = new ListenerHolder(9, false);
        blank();
    }

    /**
     * General form used by most modes. Which objects are target and which are payload is decided
     * entirely by the mode chosen here.
     */
    public ActionRunner(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        blank();
    }

    /**
     * Same fields as the three-argument constructor, but payload is given first. The boolean is
     * not stored in any field.
     */
    public ActionRunner(Object payload, Object target, int mode, boolean flag) {
        this.mode = mode;
        this.payload = payload;
        this.target = target;
        blank();
    }

    public static void noOp(String s, String t) {}

    // Base64-decodes the input and keeps its second segment; returns the input unchanged if that fails.
    public static String decodeText(String input) {
        String decoded;

        // Any exception in this block, such as a Base64 decode error or the split giving fewer
        // than two elements, makes the method return the original input unchanged.
        try {
            String step1 = new String(Base64.decode(input, Base64.DEFAULT));

            blank();
            noOp("", "");
            String[] parts = step1.split("");
            decoded = parts[1];
        } catch (Exception e) {
            blank();
            return input;
        }

        blank();
        noOp("\\'", "\\'");
        blank();
        noOp("'", "'");

        // Turns escaped single quotes into plain quotes before the later replacements run.
        String afterFirstReplace = decoded.replace("\\'", "'");

        blank();
        Executors.defaultThreadFactory();
        blank();
        Thread.yield();

        String afterSecondReplace = afterFirstReplace.replace("", "\n");

        Runtime.getRuntime();
        blank();
        blank();
        noOp("", "");

        String finalResult = afterSecondReplace.replace("", "");

        blank();

        return finalResult;
    }

    public static String blank() {
        return "";
    }

    @Override
    public final void run() {
        // The whole switch is wrapped so that checked exceptions, such as those from reflection in
        // mode 11, can leave run through rethrow.
        try {
            switch (this.mode) {
                case 0: {
                    DialogPopup listener =
                            ((ListenerHolder) this.payload).getListener();

                    // A missing listener is a precondition failure. The runner throws
                    // IllegalStateException with a decoded message instead of handing null to the
                    // bus.
                    if (listener == null) {
                        blank();
                        SystemClock.elapsedRealtime();

                        String decoded = StringDecoder.decodeUrl(decodeText(""));
                        throw new IllegalStateException(decoded);
                    }

                    ((EventBus) this.target).handle(listener);
                    blank();
                    return;
                }

                case 1: {
                    ((BrowserActivity) this.target).loadUrl((String) this.payload);
                    blank();
                    return;
                }

                // The target's receiver must be a BrowserActivity. If openDownloadUrl returns
                // false, a MainThreadTask of kind 10 wrapping this runner is posted to the
                // activity's main handler, so the fallback runs on the UI thread.
                case 2: {
                    DialogButtonListener listener = (DialogButtonListener) this.target;
                    BrowserActivity activity = (BrowserActivity) listener.receiver;

                    if (!activity.openDownloadUrl(activity.host, (String) this.payload)) {
                        activity.mainHandler.post(new MainThreadTask(10, this));
                    }

                    blank();
                    return;
                }

                // Same pattern as mode 2, but the activity comes from the DownloadHandler's owner
                // and the fallback task is kind 11.
                case 3: {
                    DownloadHandler handler = (DownloadHandler) this.target;
                    BrowserActivity activity = handler.owner;

                    if (!activity.openDownloadUrl(activity.host, (String) this.payload)) {
                        handler.owner.mainHandler.post(new MainThreadTask(11, this));
                    }

                    blank();
                    return;
                }

                // Checks every resource in the WebView permission request. The result is the
                // decoded name set by the last matching test for the last resource that matched,
                // and stays empty when none matched.
                case 4: {
                    PermissionRequest request = (PermissionRequest) this.payload;
                    String[] resources = request.getResources();
                    ChromeClientHandler handler = (ChromeClientHandler) this.target;

                    String resource = "";
                    int idx = 0;
                    int count = resources.length;

                    blank();

                    for (; idx < count; idx++) {
                        String current = resources[idx];

                        blank();
                        noOp("", "");

                        if (!current.contains(StringDecoder.decodeUrl(decodeText("")))) {
                            blank();
                            noOp("", "");

                            if (current.contains(StringDecoder.decodeUrl(decodeText("")))) {
                                blank();
                                noOp("", "");
                                resource = StringDecoder.decodeUrl(decodeText(""));
                            }
                        } else {
                            blank();
                            noOp("", "");
                            resource = StringDecoder.decodeUrl(decodeText(""));
                        }

                        blank();
                        noOp("", "");

                        if (!current.contains(StringDecoder.decodeUrl(decodeText("")))) {
                            blank();
                            noOp("", "");

                            if (!current.contains(StringDecoder.decodeUrl(decodeText("")))) {
                                continue;
                            }
                        }

                        blank();
                        System.currentTimeMillis();

                        resource = StringDecoder.decodeUrl(decodeText(""));
                    }

                    // A non-empty name means a runtime permission must be asked for first.
                    // BooleanCallback(18) keeps the request so it can be answered later. When the
                    // name is empty, every requested resource is granted at once.
                    if (!"".equals(resource)) {
                        DialogUtil.requestPermissionsWithCallback(
                                handler.host.activity,
                                new BooleanCallback(18, request),
                                resource);
                    } else {
                        request.grant(request.getResources());
                    }
                    blank();
                    return;
                }

                // Same logic as mode 4 for the other web engine's PermissionRequest type. It uses
                // a while loop and callback kind 19, so answers return to a separate callback
                // branch.
                case 5: {
                    com.tencent.smtt.export.external.interfaces.PermissionRequest request =
                            (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.payload;
                    String[] resources = request.getResources();
                    ChromeClient handler = (ChromeClient) this.target;

                    String permissionName = "";
                    int idx = 0;
                    int count = resources.length;

                    blank();
                    Resources.getSystem();

                    while (idx < count) {
                        String perm = resources[idx];

                        blank();
                        TimeUnit.values();

                        if (!perm.contains(StringDecoder.decodeUrl(decodeText("")))) {
                            blank();
                            Locale.getDefault();

                            if (perm.contains(StringDecoder.decodeUrl(decodeText("")))) {
                                blank();
                                noOp("", "");
                                permissionName = StringDecoder.decodeUrl(decodeText(""));
                            }
                        } else {
                            blank();
                            noOp("", "");
                            permissionName = StringDecoder.decodeUrl(decodeText(""));
                        }

                        blank();

                        if (!perm.contains(StringDecoder.decodeUrl(decodeText("")))) {
                            blank();
                            noOp("", "");

                            if (!perm.contains(StringDecoder.decodeUrl(decodeText("")))) {
                                // The index must be advanced before continue. Without it the loop
                                // would test the same resource forever.
                                idx++;
                                continue;
                            }
                        }

                        blank();
                        noOp("", "");
                        permissionName = StringDecoder.decodeUrl(decodeText(""));
                        // Advancing here covers the path where a match set permissionName, which
                        // otherwise falls through to the end of the loop body.
                        idx++;
                    }

                    if (!"".equals(permissionName)) {
                        DialogUtil.requestPermissionsWithCallback(
                                handler.host.activity,
                                new BooleanCallback(19, request),
                                permissionName);
                    } else {
                        request.grant(request.getResources());
                    }
                    blank();
                    return;
                }

                // Sends a broadcast carrying the file path, then shows a dialog that says where
                // the file was saved. The dialog has a "more" button and an "open file" button.
                case 6: {
                    File file = (File) this.target;
                    // The Uri is parsed from the bare absolute path, so it has no scheme, only a
                    // path.
                    Uri uri = Uri.parse(file.getAbsolutePath());

                    blank();
                    noOp("", "");

                    String action = StringDecoder.decodeUrl(decodeText(""));

                    Intent intent = new Intent(action, uri);

                    Context context = (Context) this.payload;
                    context.sendBroadcast(intent);

                    AlertDialogBuilder builder = new AlertDialogBuilder(context);

                    AlertParams params = builder.params;
                    params.title = params.context.getText(R.string.page_menu_other);
                    // The saved_to format string receives the File itself, which is formatted
                    // through its toString and so shows its path.
                    params.message =
                            String.format(
                                    context.getString(R.string.saved_to),
                                    file);

                    ChoiceClickListener listener =
                            new ChoiceClickListener(5);

                    params.negativeText = params.context.getText(R.string.main_menu_more);
                    params.negativeListener = listener;

                    // The open-file handler gets this runner, so it can reach the same file in
                    // target and context in payload.
                    DialogClickHandler openHandler =
                            new DialogClickHandler(1, this);

                    params.positiveText = params.context.getText(R.string.open_file);
                    params.positiveListener = openHandler;

                    Dialog dialog = builder.create();
                    // Because the dialog is not cancelable, the back key does not dismiss it. The
                    // user has to press one of the two buttons.
                    dialog.setCancelable(false);
                    dialog.show();

                    blank();
                    return;
                }

                case 7: {
                    String message = (String) this.target;
                    Toast.makeText((Context) this.payload, message, Toast.LENGTH_LONG).show();
                    blank();
                    return;
                }

                // Builds the grant results by asking PackageManager about each permission
                // directly, without showing a system prompt. It then reports them to the activity
                // as request code 1. An empty array still triggers the callback, with empty
                // results.
                case 8: {
                    String[] permissions = (String[]) this.payload;
                    int[] grantResults = new int[permissions.length];
                    Activity activity = (Activity) this.target;
                    PackageManager pm = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    int idx = 0;
                    int len = permissions.length;

                    while (idx < len) {
                        grantResults[idx] = pm.checkPermission(permissions[idx], packageName);
                        idx++;
                    }

                    ((PermissionResultCallback) activity).onRequestPermissionsResult(1, permissions, grantResults);
                    blank();
                    return;
                }

                // Stores target in the callback's activity field. Here the callback is the
                // payload.
                case 9: {
                    LifecycleCallbacks callback = (LifecycleCallbacks) this.payload;
                    callback.activity = this.target;
                    blank();
                    return;
                }

                // Reverses the roles of mode 9: the callbacks are the target and the Application
                // is the payload, and the callbacks are unregistered from it.
                case 10: {
                    System.nanoTime();
                    ((Application) this.payload).unregisterActivityLifecycleCallbacks(
                            (LifecycleCallbacks) this.target);
                    blank();
                    return;
                }

                // Calls a reflected method on the payload with the target and FALSE. When the
                // variant that takes a reason was found, a decoded reason string is added as a
                // third argument; otherwise the two-argument variant is used.
                case 11: {
                    Object target = this.target;
                    Object receiver = this.payload;

                    try {
                        Method method = ActivityReflection.methodWithReason;

                        if (method != null) {
                            Object[] args = new Object[]{
                                    target,
                                    Boolean.FALSE,
                                    null
                            };

                            blank();
                            noOp("", "");
                            String reason = StringDecoder.decodeUrl(decodeText(""));
                            args[2] = reason;
                            ViewConfiguration.getPressedStateDuration();
                            method.invoke(receiver, args);
                        } else {
                            method = ActivityReflection.methodWithoutReason;
                            Object[] args = new Object[]{target, Boolean.FALSE};
                            ViewConfiguration.getLongPressTimeout();
                            method.invoke(receiver, args);
                        }
                    } catch (RuntimeException re) {
                        // Only a plain RuntimeException, not a subclass, whose message starts with
                        // the decoded prefix is rethrown. Every other RuntimeException is
                        // swallowed here.
                        if (re.getClass() == RuntimeException.class && re.getMessage() != null) {
                            String msg = re.getMessage();
                            blank();
                            if (msg.startsWith(StringDecoder.decodeUrl(decodeText("")))) {
                                throw re;
                            }
                        }
                    } catch (Throwable t) {
                        blank();
                        noOp("", "");
                        // Any other throwable, such as an InvocationTargetException wrapping the
                        // target method's error, is logged with a decoded tag and message and not
                        // rethrown.
                        String tag = StringDecoder.decodeUrl(decodeText(""));
                        blank();
                        Calendar.getInstance();
                        String logMsg = StringDecoder.decodeUrl(decodeText(""));
                        Log.e(tag, logMsg, t);
                    }

                    blank();
                    return;
                }

                // Finds the queue stored under a decoded key in the manager's map. If the first
                // lookup misses, it reads again while holding a lock on the key, so it can see a
                // queue that another thread added under the same lock.
                case 12: {
                    DownloadQueue downloadManager = (DownloadQueue) this.target;
                    kotlinx.coroutines.scheduling.h_2 notification =
                            (kotlinx.coroutines.scheduling.h_2) this.payload;
                    String tag;

                    blank();
                    Resources.getSystem();
                    tag = StringDecoder.decodeUrl(decodeText(""));

                    LinkedList<kotlinx.coroutines.scheduling.h_2> queue =
                            (LinkedList<kotlinx.coroutines.scheduling.h_2>) ((HashMap) downloadManager.queues).get(tag);

                    if (queue == null) {
                        // intern returns one shared String instance for equal contents, so every
                        // thread using this key locks the same monitor.
                        synchronized (tag.intern()) {
                            queue =
                                    (LinkedList<kotlinx.coroutines.scheduling.h_2>) ((HashMap) downloadManager.queues).get(tag);
                        }
                    }

                    // If the queue is still absent after the second lookup, the notification is
                    // dropped.
                    if (queue != null) {
                        DownloadQueue.enqueue(queue, notification);
                    }

                    blank();
                    return;
                }

                // Releases the item from the tracker before removing its id from the pending set.
                case 13: {
                    TrackerState state = (TrackerState) this.target;
                    Tracker tracker = (Tracker) state.owner.tracker;
                    TrackedItem downloadInfo = (TrackedItem) this.payload;

                    tracker.release(downloadInfo);
                    // Boxing the id makes this remove by value, not by index, in case pendingIds
                    // is a List.
                    state.pendingIds.remove(Integer.valueOf(downloadInfo.id));

                    blank();
                    return;
                }

                // Delivers the loaded Typeface in target to the request's callback. If the
                // callback has already been cleared to null, the typeface is dropped silently.
                case 14: {
                    TypefaceCallback callback = (TypefaceCallback) ((FontRequestHolder) this.payload).callback;

                    if (callback != null) {
                        callback.onTypefaceLoaded((Typeface) this.target);
                    }

                    blank();
                    return;
                }

                // Every mode outside 0 to 14 lands here and passes the target to the ResultHandler
                // in payload.
                default: {
                    ((ResultHandler) this.payload).handle(this.target);
                    blank();
                    return;
                }
            }

        } catch (Throwable throwable) {
            // rethrow never returns. The throw keyword is there only so the compiler treats this
            // path as ending the method.
            throw rethrow(throwable);
        }
    }

    /**
     * T is inferred as RuntimeException, and the cast is erased at runtime. The original
     * throwable, checked or not, therefore propagates with its own type and stack trace, without
     * being declared or wrapped.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
