/*
 * A single mutable slot that holds a value of any type and is null until set.
 */
package app.action;

// The configuration value a ScriptKey is keyed on
public final class ConfigHolder {
    public Object value;
}
