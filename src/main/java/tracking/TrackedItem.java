/*
 * Carries the integer id of one item that a tracker can release.
 */
package tracking;

// A tracked item and its id (ActionRunner mode 13)
public final class TrackedItem {
    public int id;
}
