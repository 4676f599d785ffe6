/*
 * Reflection helpers that return null instead of throwing: forName loads a class, and
 * invokeStaticMethod finds a declared method and calls it through invokeMethod with a null
 * receiver. A null result cannot tell a failure apart from a method that returned null.
 */
package app.tweaks;

import java.lang.reflect.Method;

public class ReflectUtils {
    public static Class<?> forName(String name) {
        Class<?> cls = null;
        try {
            cls = Class.forName(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cls;
    }

    public static Object invokeMethod(Object obj, Method method, Object[] args) {
        try {
            // The old accessibility is restored only after a successful invoke; if invoke throws,
            // a method that was not accessible stays accessible.
            boolean wasAccessible = method.isAccessible();
            if (!wasAccessible) {
                method.setAccessible(true);
            }
            Object result = method.invoke(obj, args);
            if (!wasAccessible) {
                method.setAccessible(false);
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static Object invokeStaticMethod(Class<?> cl, String methodName, Class[] parameterTypes, Object[] args) {
        try {
            Method method = cl.getDeclaredMethod(methodName, parameterTypes);
            return invokeMethod(null, method, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
