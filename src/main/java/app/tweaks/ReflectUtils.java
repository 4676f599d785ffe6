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

    /**
     * Makes the method accessible for the call and restores the flag afterwards. Any failure is
     * logged and returns null.
     */
    public static Object invokeMethod(Object obj, Method md, Object[] args) {
        try {
            boolean isAccess = md.isAccessible();
            if (!isAccess) {
                md.setAccessible(true);
            }
            Object result = md.invoke(obj, args);
            if (!isAccess) {
                md.setAccessible(false);
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Uses getDeclaredMethod, so inherited methods are not found. A null class gives null.
     */
    public static Object invokeStaticMethod(Class<?> cl, String methodName, Class[] args_type, Object[] args) {
        try {
            Method md = cl.getDeclaredMethod(methodName, args_type);
            return invokeMethod(null, md, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
