/*
 * One shared Hashtable, whose methods are synchronized, holding string settings by key.
 */
package app.dialog;

import java.util.Hashtable;

// Settings handed to the app at start, by key
public final class SettingsStore {
    public static final Hashtable<String, String> values = new Hashtable<>();
}
