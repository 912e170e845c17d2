/*
 * Takes the id of the completed message, gives itself status 4 and carries the whole completed
 * message with it.
 */
package message;

// Status 4: the file is written; the completed message (-3) it wraps is queued in its place
public final class WrappedMessage extends StatusMessage {
    public final StatusMessage completed;

    public WrappedMessage(StatusMessage completed) {
        super(completed.id, (byte) 4);
        this.completed = completed;
    }
}
