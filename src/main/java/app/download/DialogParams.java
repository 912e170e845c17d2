/*
 * One download request. The caller sets text, enabled, delay, callback and config, then calls
 * start. start resolves the target path, links the listener and callback, builds the
 * TaskDispatcher and DownloadTask, and runs the dispatcher on the shared executor. started stays
 * true while a download runs, until TaskDispatcher.onMessageHandled clears it.
 */
package app.download;

import android.os.Environment;

import app.action.BooleanCallback;
import app.webview.TextActionListener;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

// The download task of the download panel: the link, where it goes (text: a folder when enabled, else the
// file; an empty folder is the public Download folder), progress pacing, and the listener (callback)
public final class DialogParams {
    public final String url;
    public String text;
    public boolean enabled;
    public Object target;
    public int delay;
    public final Config config = new Config();
    public BooleanCallback callback;
    public boolean started;
    public TextActionListener listener;
    public String path;
    public boolean pathIsDirectory;
    public String fileName;
    public TaskDispatcher dispatcher;
    public TaskDispatcher messageSource;
    public DownloadTask task;

    public static final class Config {
        public final Options options = new Options();
    }

    // duration: least time in ms between two progress messages
    public static final class Options {
        public int duration;
    }

    public DialogParams(String url) {
        this.url = url;
    }

    public final int getId() {
        // The id is the URL's hash, so two requests for the same URL share an id.
        return url.hashCode();
    }

    // Runs the download on DialogButtonListener.executor; its status messages go through task
    public final void start() {
        started = true;
        // callback.target must be a TextActionListener, or this cast throws.
        listener = (TextActionListener) callback.target;
        listener.callback = callback;
        callback.activity = listener.activity;
        // Empty text picks the public Download folder; any other text is used as given.
        path = text.isEmpty() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() : text;
        pathIsDirectory = enabled;
        if (!pathIsDirectory) {
            // For a file target the name is the last path segment, so /sdcard/a/b.apk gives b.apk;
            // for a folder target TaskDispatcher guesses the name after connecting.
            fileName = new File(path).getName();
        }
        dispatcher = new TaskDispatcher(this);
        messageSource = dispatcher;
        task = new DownloadTask();
        task.request = this;
        task.queue = new LinkedBlockingQueue();
        task.dispatcher = dispatcher;
        // Runs last, after task is set, because the dispatcher reads request.task as soon as it
        // starts.
        DialogButtonListener.executor.execute(dispatcher);
    }
}
