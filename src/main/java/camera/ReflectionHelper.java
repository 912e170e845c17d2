/*
 * Looks up the torch setter once, in the static initializer. invoke calls any Method and turns
 * every failure into null.
 */
package camera;

import android.os.IBinder;

import java.lang.reflect.Method;

// The torch switch of the hardware service (IHardwareService.setFlashlightEnabled) of old Android versions,
// found by reflection; target and method stay null where there is no such service
public final class ReflectionHelper {
    public static final Object target;
    public static final Method method;

    static {
        Object service = null;
        Method setter = null;
        try {
            Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "hardware");
            service = Class.forName("android.os.IHardwareService$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
            setter = service.getClass().getMethod("setFlashlightEnabled", boolean.class);
        } catch (Exception e) {
            service = null;
        }
        // target is kept only when the setter was found, so the two fields are either both set or
        // both null.
        target = setter == null ? null : service;
        method = setter;
    }

    public static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            // A failing call, including one on a null method, returns null, the same as a void
            // method's result.
            return null;
        }
    }
}
