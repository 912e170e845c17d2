/*
 * Moves download status handling onto the main thread. handleDirectly runs a task's message at
 * once when the caller is already on the main thread. addWaiting collects tasks under the lock,
 * and only the first task of a batch schedules message 2, so every task added within those 10 ms
 * is handled in a single pass. Message 1 handles a single task. The class also owns the shared
 * executor that runs downloads.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

// Hands queued download status messages to the main thread: message 1 handles one message of a task,
// message 2 the tasks put on the waiting list while batching (batchSize > 0) is on
public final class DialogButtonListener implements Handler.Callback {
    /**
     * A cached pool, so each new download takes an idle thread or gets a new one.
     */
    public static final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    public static int batchSize = 0;
    public final ArrayList waitingQueue = new ArrayList();
    public final Object lock = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper(), this);

    // On the main thread the message is handled at once
    public static boolean handleDirectly(DownloadTask task) {
        // Off the main thread false is returned, and the caller must queue the task instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        task.handleMessage();
        return true;
    }

    public final void addWaiting(DownloadTask task) {
        synchronized (lock) {
            // Only the first task of a batch schedules the message; later tasks join the list
            // until the handler drains it.
            if (waitingQueue.isEmpty()) {
                handler.sendEmptyMessageDelayed(2, 10);
            }
            waitingQueue.add(task);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            ((DownloadTask) msg.obj).handleMessage();
        } else {
            ArrayList tasks;
            synchronized (lock) {
                // The copy is taken under the lock and handled outside it, so handling can add new
                // tasks without holding the lock; those tasks start a new batch.
                tasks = new ArrayList(waitingQueue);
                waitingQueue.clear();
            }
            for (Object task : tasks) {
                ((DownloadTask) task).handleMessage();
            }
        }
        // true marks the message as consumed.
        return true;
    }
}

final class DialogButtonListenerHolder {
    /**
     * Created when the holder class is first used, and shared by every user.
     */
    static final DialogButtonListener instance = new DialogButtonListener();
}
