/*
 * An event that carries a code and, for some codes, a URL set after construction.
 */
package app.dialog;

// Posted on the event bus: 33221 carries a scanned text to load, 332341 a custom view shown
public final class MessageEvent {
    public final int code;
    public String url;

    public MessageEvent(int code) {
        this.code = code;
    }
}
