/*
 * A bus object with one entry point, handle, which receives a DialogPopup listener.
 */
package app.action;

import app.dialog.DialogPopup;

// The bus ActionRunner mode 0 hands a listener to (not greenrobot's)
public final class EventBus {
    public void handle(DialogPopup listener) {
    }
}
