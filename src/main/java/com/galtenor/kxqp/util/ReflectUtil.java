package com.galtenor.kxqp.util;

import java.lang.reflect.Method;

/**
 * Loads classes through the class loader the components are added to, and calls static methods
 * by name.
 */
public class ReflectUtil {

    public static ClassLoader classLoader;

    public static Class loadClass(String name) {
        try {
            return Class.forName(name, true, classLoader != null ? classLoader : ReflectUtil.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Calls the static method {@code method} of {@code target}; null when it can't be called. */
    public static Object invoke(Class[] types, Object[] args, String method, Class target) {
        if (target == null) {
            return null;
        }
        try {
            Method m = target.getDeclaredMethod(method, types);
            m.setAccessible(true);
            return m.invoke(null, args);
        } catch (Exception e) {
            LogUtil.debug("ReflectUtil", method + ": " + e);
            return null;
        }
    }
}
