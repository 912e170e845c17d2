/*
 * Delivers status messages for one download to its UI callback. enqueue() drops a message, only
 * ends the request, or queues it and schedules processing through the shared DialogButtonListener,
 * which is direct, batched or posted as message 1. handleMessage() then polls the queue head and
 * switches on its status byte. Status 3 updates the progress text, -3 resolves the saved file path
 * and shows a completion dialog, and 4 unwraps an inner message and feeds it back through
 * enqueue(). finishIfDone() clears request on a final status, after which further messages are
 * ignored.
 */
package app.download;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.widget.TextView;

import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.dialog.DialogUtil;
import app.flags.AppFlags;
import listener.DownloadCallback;
import message.StatusMessage;
import message.WrappedMessage;
import paths.PathUtils;
import task.ActionRunnable;
import app.webview.TextActionListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class DownloadTask {
    /**
     * Null means no active download: enqueue() then discards messages and handleMessage() throws.
     */
    public DialogParams request;
    /**
     * Messages waiting for handleMessage(), which consumes exactly one per call.
     */
    public LinkedBlockingQueue queue;
    public TaskDispatcher dispatcher;

    public static void checkPair(String arg0, String arg1) {
    }

    // Base64 解码，取分隔符之后的部分，再还原转义的引号与换行；无法解码时原样返回
    public static String decodeString(String in) {
        String out;
        try {
            Runtime.getRuntime();
            byte[] bytes = Base64.decode(in, Base64.DEFAULT);
            Resources.getSystem();
            String res = new String(bytes);
            getTag();
            Parcel.obtain();
            // This uses the same failure handling as DecodeThread.decodeString, but the separator
            // string is different.
            out = res.split("\u00f9\u00f9\u0109")[1];
        } catch (Exception e) {
            getTag();
            return in;
        }
        Parcel.obtain();
        String arg = "\\'";
        getTag();
        DownloadTask.checkPair(arg, arg);
        getTag();
        DownloadTask.checkPair("'", "'");
        String replace = out.replace("\\'", "'");
        TimeUnit.values();
        getTag();
        VelocityTracker.obtain();
        getTag();
        String res2 = "\n";
        DownloadTask.checkPair(res2, res2);
        String replace2 = replace.replace("\\n", "\n");
        Resources.getSystem();
        getTag();
        VelocityTracker.obtain();
        getTag();
        Locale.getDefault();
        String replace3 = replace2.replace("\\r", "");
        Collections.emptySet();
        getTag();
        return replace3;
    }

    public static String getTag() {
        return "zpw8vrgustr";
    }

    // 取出队首消息，并按其状态分发处理
    public final void handleMessage() {
        // enqueue() offers before it schedules, so the queue should be non-empty here; on an empty
        // queue poll() gives null and the next line fails.
        StatusMessage message = (StatusMessage) queue.poll();
        byte status = message.getStatus();
        DialogParams current = request;
        // Without a request, the code builds a message from two decoded text pieces, the status
        // and the current queue size, then throws IllegalArgumentException.
        if (current == null) {
            int size = queue.size();
            getTag();
            checkPair("ZcO8xI3DucO5xIl4YXZIbU1TRFkySEVnMk5oYmx3bmRDQm9ZVzVrYjNabGNpQjBhR1VnYldWemMyRm5aU3dnYm04Z2JXRnpkR1Z5SUhSdklISmxZMlZwZG1VZ2RHaHBjeUJ0WlhOellXZGxLSE4wWVhSMWMxdGpZY1NEdzdwbHhJTT3DucO5xIljx5jEjw==",
                    "ZcO8xI3DucO5xIl4YXZIbU1TRFkySEVnMk5oYmx3bmRDQm9ZVzVrYjNabGNpQjBhR1VnYldWemMyRm5aU3dnYm04Z2JXRnpkR1Z5SUhSdklISmxZMlZwZG1VZ2RHaHBjeUJ0WlhOellXZGxLSE4wWVhSMWMxdGpZY1NEdzdwbHhJTT3DucO5xIljx5jEjw==");
            String prefix = StringDecoder.decodeUrl(DownloadTask.decodeString("ZcO8xI3DucO5xIl4YXZIbU1TRFkySEVnMk5oYmx3bmRDQm9ZVzVrYjNabGNpQjBhR1VnYldWemMyRm5aU3dnYm04Z2JXRnpkR1Z5SUhSdklISmxZMlZwZG1VZ2RHaHBjeUJ0WlhOellXZGxLSE4wWVhSMWMxdGpZY1NEdzdwbHhJTT3DucO5xIljx5jEjw=="));
            StringBuilder builder = new StringBuilder(prefix).append(status);
            getTag();
            SystemClock.uptimeMillis();
            StringBuilder withSize = builder.append(StringDecoder.decodeUrl(DownloadTask.decodeString("xatixI/DucO5xIl4NWJ1bjRqRWhXTmh4SU5kS1NCemFYcGxXMk5oeElObFpjU0bDucO5xIlhx5TEkQ==")))
                    .append(size);
            getTag();
            checkPair("]", "]");
            throw new IllegalArgumentException(withSize.append("]").toString());
        }
        TextActionListener listener = current.listener;
        // This runs before dispatch, so a final status can clear request; the local current still
        // holds the request, so the switch below keeps working with it.
        finishIfDone(status);
        if (listener != null) {
            // Status 4 carries an inner message that is re-sent through enqueue() after notifying
            // the dispatcher. If unwrapping throws, an error message built by the request's
            // message source is sent instead. Either may be dropped if finishIfDone just cleared
            // request.
            if (status == 4) {
                try {
                    StatusMessage completed = ((WrappedMessage) message).completed;
                    dispatcher.onMessageHandled();
                    enqueue(completed);
                } catch (Throwable throwable) {
                    StatusMessage errorMessage = current.messageSource.errorMessage(throwable);
                    dispatcher.onMessageHandled();
                    enqueue(errorMessage);
                }
            } else {
                DownloadCallback callback = (DownloadCallback) listener.callback;
                switch (status) {
                    // This is the completion case. A runnable is posted to the UI thread, while
                    // file removal and the dialog run on the current thread.
                    case -3: {
                        callback.activity.runOnUiThread(new ActionRunnable(7, listener));
                        BrowserActivity activity = callback.activity;
                        BrowserActivity host = activity.host;
                        String path = current.path;
                        boolean pathIsDirectory = current.pathIsDirectory;
                        String fileName = current.fileName;
                        String filePath = null;
                        // A directory path is joined with fileName, and a non-directory path is
                        // used as is. filePath stays null when path is null or when a directory
                        // has no file name.
                        if (path != null) {
                            if (pathIsDirectory) {
                                if (fileName != null) {
                                    filePath = PathUtils.joinPath(path, fileName);
                                }
                            } else {
                                filePath = path;
                            }
                        }
                        AppFlags.removeFile(host, new File(filePath));
                        String completedText = String.format(activity.getString(R.string.download_complete), filePath);
                        DialogUtil.showMessage(activity, completedText);
                        break;
                    }
                    case -2:
                        message.getDownloadedBytes();
                        message.getTotalBytes();
                        break;
                    case -1:
                        message.getError();
                        break;
                    case 1:
                        message.getDownloadedBytes();
                        message.getTotalBytes();
                        break;
                    case 2: {
                        message.isResumed();
                        message.getEtag();
                        long startOffset = current.dispatcher.startOffset;
                        message.getTotalBytes();
                        break;
                    }
                    case 3: {
                        int downloaded = message.getDownloadedBytes();
                        TaskDispatcher taskDispatcher = current.dispatcher;
                        long total = taskDispatcher.totalBytes;
                        int totalInt;
                        // The total is clamped to the int range. For example, 3,000,000,000
                        // becomes 2147483647, and totalLong below is taken from this clamped
                        // value.
                        if (total > Integer.MAX_VALUE) {
                            totalInt = Integer.MAX_VALUE;
                        } else {
                            totalInt = (int) total;
                        }
                        long downloadedLong = downloaded;
                        String downloadedText = DialogUtil.formatSize(downloadedLong);
                        getTag();
                        Locale.getDefault();
                        long totalLong = totalInt;
                        String readableSize = downloadedText + "/" + DialogUtil.formatSize(totalLong);
                        String percentage;
                        // An unknown or zero total shows a fixed decoded text instead of a
                        // percentage, which also avoids dividing by zero.
                        if (totalInt > 0) {
                            getTag();
                            checkPair("x5ZmxInDucO5xIladTZmaU1TVFkySEVneU11TURCalljU0R3N3hoeEpNPcO5w7nEicecYcSL",
                                    "x5ZmxInDucO5xIladTZmaU1TVFkySEVneU11TURCalljU0R3N3hoeEpNPcO5w7nEicecYcSL");
                            String pattern = StringDecoder.decodeUrl(DownloadTask.decodeString("x5ZmxInDucO5xIladTZmaU1TVFkySEVneU11TURCalljU0R3N3hoeEpNPcO5w7nEicecYcSL"));
                            // The percentage uses long integer division before formatting, so
                            // fractions are truncated. For example, 1023 of 2048 bytes gives
                            // 102300 / 2048 = 49, shown as 49 plus the percent sign.
                            String percentValue = new DecimalFormat(pattern).format(downloadedLong * 100L / totalLong);
                            getTag();
                            checkPair("%", "%");
                            percentage = percentValue + "%";
                        } else {
                            getTag();
                            checkPair("w7nHmsSLw7nDucSJdzdySG1NU1ZZMkhFZ3pBdU1EQWxZMkhFZzhlWVk4U0LDucO5xInDuWLEjQ==",
                                    "w7nHmsSLw7nDucSJdzdySG1NU1ZZMkhFZ3pBdU1EQWxZMkhFZzhlWVk4U0LDucO5xInDuWLEjQ==");
                            percentage = StringDecoder.decodeUrl(DownloadTask.decodeString("w7nHmsSLw7nDucSJdzdySG1NU1ZZMkhFZ3pBdU1EQWxZMkhFZzhlWVk4U0LDucO5xInDuWLEjQ=="));
                        }
                        TextView statusText = callback.activity.statusText;
                        String fileName = current.fileName;
                        getTag();
                        checkPair("\n", "\n");
                        // 更新实时下载进度到UI上
                        statusText.setText(fileName + "\n" + String.format(callback.activity.getString(R.string.download_progress), readableSize, percentage,
                                DialogUtil.formatSize(taskDispatcher.speedMonitor.speedKb * 1024L)));
                        break;
                    }
                    case 5:
                        message.getError();
                        message.getRetryCount();
                        message.getDownloadedBytes();
                        break;
                }
            }
        }
        getTag();
    }

    /**
     * On a final status, the code warns if messages remain queued, then clears request either way.
     * The queue itself is not emptied.
     */
    public final void finishIfDone(int type) {
        if (AppConfig.isFinished(type)) {
            if (!queue.isEmpty()) {
                StatusMessage firstMessage = (StatusMessage) queue.peek();
                // The warning arguments are this task, the head message's id, the queue length and
                // the head message's status.
                Object[] args = new Object[]{this, firstMessage.id, Integer.valueOf(queue.size()), firstMessage.getStatus()};
                getTag();
                SystemClock.elapsedRealtime();
                String pattern = StringDecoder.decodeUrl(DownloadTask.decodeString("YseWxJHDucO5xIlZOE81eElkalljU0RkR2hsSUcxbGMzTmxibWRsY2xzbGMxMG9kMmwwYUNCcFpGc2xaRjBwSUdoaGN5QmhiSEpsWVdSNUlHRmpZMjl0Y0d4cGMyaGxaQ0JoYkd3Z2FHbHpJR3B2WWl3Z1luVjBJSFJvWlhKbElITjBhV3hzSUdGeVpTQnpiMjFsSUcxbGMzTmhaMlZ6SUdsdUlIQmhjbU5sYkNCeGRXVjFaVnNsWkYwZ2NYVmxkV1V0ZEc5d0xYTjBZWFIxYzFzbFpGMWpZY1NEeDVoaHhJYz3DucO5xInDvMeaxJM="));
                AppConfig.warn(this, pattern, args);
            }

            request = null;
        }
        getTag();
    }

    /**
     * With no request the message is dropped. With a request but no listener it is not queued and
     * only ends the request if final. Otherwise it is queued and processing is scheduled.
     */
    public final void enqueue(StatusMessage message) {
        if (request == null) {
            getTag();
            return;
        }
        TextActionListener listener = request.listener;
        if (listener == null) {
            request.getClass();
            finishIfDone(message.getStatus());
        } else {
            queue.offer(message);
            DialogButtonListener buttonListener = DialogButtonListenerHolder.instance;
            buttonListener.getClass();
            request.getClass();
            // When handleDirectly returns true, nothing is scheduled here.
            if (!DialogButtonListener.handleDirectly(this)) {
                // With batching off and tasks still waiting, each waiting task is posted as
                // message 1 before this one, so earlier tasks keep their turn.
                if (DialogButtonListener.batchSize <= 0 && !buttonListener.waitingQueue.isEmpty()) {
                    synchronized (buttonListener.lock) {
                        // This is rechecked under the lock because the waiting list can change
                        // between the unlocked check and acquiring the lock.
                        if (!buttonListener.waitingQueue.isEmpty()) {
                            Iterator it = buttonListener.waitingQueue.iterator();
                            while (it.hasNext()) {
                                DownloadTask task = (DownloadTask) it.next();
                                buttonListener.handler.sendMessage(buttonListener.handler.obtainMessage(1, task));
                            }
                        }
                        buttonListener.waitingQueue.clear();
                    }
                }
                // A positive batch size parks this task in the waiting list; otherwise it is
                // posted to the handler at once.
                if (DialogButtonListener.batchSize > 0) {
                    buttonListener.addWaiting(this);
                } else {
                    buttonListener.handler.sendMessage(buttonListener.handler.obtainMessage(1, this));
                }
            }
        }
        getTag();
    }

    @Override
    public final String toString() {
        // The id is -1 when there is no request, so the result is -1, a colon, and the default
        // Object.toString() text.
        int id = -1;
        if (request != null) {
            request.getClass();
            id = request.getId();
        }
        String base = super.toString();
        getTag();
        System.currentTimeMillis();
        String description = id + ":" + base;
        getTag();
        return description;
    }
}
