/*
 * A one-method callback that hands a single result object to its receiver.
 */
package callbacks;

// Takes a result (ActionRunner default mode)
public interface ResultHandler {
    void handle(Object result);
}
