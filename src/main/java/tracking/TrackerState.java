/*
 * Pairs a Tracker owner with the set of item ids still pending for it.
 */
package tracking;

import java.util.Set;

// The ids still pending for a tracker's owner (ActionRunner mode 13)
public final class TrackerState {
    public Tracker owner;
    public Set<Integer> pendingIds;
}
