/*
 * Two static slots for reflected Method objects, one that takes a reason argument and one that
 * does not. Both are null until assigned.
 */
package compat;

import java.lang.reflect.Method;

// Reflected activity methods, with and without a reason argument (ActionRunner mode 11)
public final class ActivityReflection {
    public static Method methodWithReason;
    public static Method methodWithoutReason;
}
