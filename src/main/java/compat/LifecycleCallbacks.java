/*
 * Abstract lifecycle callbacks. Subclasses implement the callbacks and keep their tracked activity
 * in the public field.
 */
package compat;

import android.app.Application;

// Activity lifecycle callbacks that remember their activity (ActionRunner modes 9, 10)
public abstract class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object activity;
}
