/*
 * Holds the tracker object an owner uses and exposes release for one tracked item.
 */
package tracking;

// Releases tracked items; an owner holds the tracker in use (ActionRunner mode 13)
public final class Tracker {
    public Object tracker;

    public void release(TrackedItem item) {
    }
}
