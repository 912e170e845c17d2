/*
 * Built from a capacity and a flag, it hands out the DialogPopup listener through getListener.
 */
package utils;

import app.dialog.DialogPopup;

// Holds the listener ActionRunner mode 0 hands to its bus
public final class ListenerHolder {
    public ListenerHolder(int capacity, boolean flag) {
    }

    public DialogPopup getListener() {
        return null;
    }
}
