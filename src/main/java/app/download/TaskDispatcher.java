/*
 * Runs on the executor after DialogParams.start. It connects with the web view's cookies, resolves
 * the file name, streams the body into the file, and sends a StatusMessage to the task at each
 * stage. Progress messages are paced by both a byte step and a time gap. Any throwable, from
 * connecting to closing, becomes a single error message in place of the completed one.
 * SpeedMonitor keeps the bytes and time of the last progress message, which both paces the next
 * message and gives the speed.
 */
package app.download;

import android.webkit.CookieManager;
import android.webkit.URLUtil;

import message.StatusMessage;
import message.WrappedMessage;
import paths.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads the task's link to its file on a background thread and reports each status through the task:
// 1 pending, 2 connected, 3 progress, 4 written (wrapping -3 completed), -1 error
public final class TaskDispatcher implements Runnable {
    public final DialogParams request;
    public final SpeedMonitor speedMonitor = new SpeedMonitor();
    public long startOffset;
    public long totalBytes;

    // speedKb: KB/s over the last progress interval
    public static final class SpeedMonitor {
        public long speedKb;
        public long lastBytes;
        public long lastTime;

        public final void update(long bytes, long now) {
            if (now > lastTime) {
                // For example 512000 more bytes in 500 ms gives 512000 * 1000 / 500 / 1024 = 1000
                // KB/s; a zero or backward time step keeps the old speed.
                speedKb = (bytes - lastBytes) * 1000L / (now - lastTime) / 1024L;
            }
            lastBytes = bytes;
            lastTime = now;
        }
    }

    public TaskDispatcher(DialogParams request) {
        this.request = request;
    }

    public final StatusMessage errorMessage(Throwable throwable) {
        // Error status -1, tagged with the request's id and carrying the throwable.
        StatusMessage message = new StatusMessage(request.getId(), (byte) -1);
        message.error = throwable;
        return message;
    }

    // The task is over and may be started again
    public final void onMessageHandled() {
        request.started = false;
    }

    @Override
    public final void run() {
        int id = request.getId();
        DownloadTask task = request.task;
        // Pending is sent before any network work, so the listener sees the task at once.
        task.enqueue(new StatusMessage(id, (byte) 1));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            // Cookies come from the web view's CookieManager, so the page's session also applies
            // to the download.
            String cookie = CookieManager.getInstance().getCookie(request.url);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // HttpURLConnection throws here for HTTP error codes, which leads to the error
            // message.
            InputStream in = connection.getInputStream();
            // -1 when the server sends no length.
            totalBytes = connection.getContentLengthLong();
            if (request.pathIsDirectory) {
                // For a folder target the name is guessed from the URL, the Content-Disposition
                // header and the content type.
                request.fileName = URLUtil.guessFileName(request.url, connection.getHeaderField("Content-Disposition"), connection.getContentType());
            }
            File file = new File(request.pathIsDirectory ? PathUtils.joinPath(request.path, request.fileName) : request.path);
            StatusMessage connected = new StatusMessage(id, (byte) 2);
            connected.etag = connection.getHeaderField("ETag");
            connected.totalBytes = totalBytes;
            task.enqueue(connected);
            // Parent folders are created here, after the connected message has been sent.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            long done = 0;
            // step is the number of bytes between progress messages: delay 100 and a 10485760-byte
            // body give 104857, about 100 messages; an unknown length or a delay of 0 gives 1,
            // leaving only the duration to pace them.
            long step = totalBytes > 0 && request.delay > 0 ? totalBytes / request.delay : 1;
            // The baseline is zero bytes at the start time, so even the first progress message
            // waits for one step and one duration.
            speedMonitor.update(0, System.currentTimeMillis());
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    long now = System.currentTimeMillis();
                    // Both the byte step and options.duration must have passed since the last
                    // progress message.
                    if (done - speedMonitor.lastBytes >= step && now - speedMonitor.lastTime >= request.config.options.duration) {
                        speedMonitor.update(done, now);
                        StatusMessage progress = new StatusMessage(id, (byte) 3);
                        progress.downloadedBytes = (int) done;
                        progress.totalBytes = totalBytes;
                        task.enqueue(progress);
                    }
                }
            } finally {
                // The streams and the connection close even when the copy fails, and the exception
                // still reaches the outer catch.
                out.close();
                in.close();
                connection.disconnect();
            }
            StatusMessage completed = new StatusMessage(id, (byte) -3);
            completed.downloadedBytes = (int) done;
            // The total is set to the bytes actually written, which also covers a server that sent
            // no length.
            completed.totalBytes = done;
            // Completed is sent wrapped, which is the status 4 named in the class comment.
            task.enqueue(new WrappedMessage(completed));
        } catch (Throwable throwable) {
            // The error takes the place of the completed message, and a partly written file stays
            // in place.
            task.enqueue(errorMessage(throwable));
        }
    }
}
