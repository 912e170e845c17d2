/*
 * Holds an untyped map of queues. The static enqueue helper appends one notification to the tail
 * of the linked list it is given.
 */
package download;

import java.util.LinkedList;
import java.util.Map;

import kotlinx.coroutines.scheduling.h_2;

// Queues of pending notifications by tag (ActionRunner mode 12)
public final class DownloadQueue {
    public Map queues;

    public static void enqueue(LinkedList<h_2> queue, h_2 notification) {
        queue.add(notification);
    }
}
