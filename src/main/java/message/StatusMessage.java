/*
 * A status message with a fixed id and status byte. Its mutable fields hold whatever that status
 * carries. A sender sets only the fields its status uses, and the others stay 0, false or null.
 * Readers get the values through final getters.
 */
package message;

// One download status message for a task id: the status byte and what that status carries
public class StatusMessage {
    public final int id;
    public final byte status;
    public int downloadedBytes;
    public long totalBytes;
    public Throwable error;
    public boolean resumed;
    public String etag;
    public int retryCount;

    public StatusMessage(int id, byte status) {
        this.id = id;
        this.status = status;
    }

    public final byte getStatus() {
        return status;
    }

    public final int getDownloadedBytes() {
        return downloadedBytes;
    }

    public final long getTotalBytes() {
        return totalBytes;
    }

    public final Throwable getError() {
        return error;
    }

    public final boolean isResumed() {
        return resumed;
    }

    public final String getEtag() {
        return etag;
    }

    public final int getRetryCount() {
        return retryCount;
    }
}
