package com.galtenor.kxqp.pay.util;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * Adds an SDK jar to the app's own class loader, so that its classes load by name (InitialData
 * finds this class by name). On a device the loader is a BaseDexClassLoader (addDexPath); on a
 * JVM host a URLClassLoader (addURL).
 */
public class HackUtil {

    public static void addJarToClassLoader(String jar, String optDir, String libDir, ClassLoader loader,
                                           boolean unused1, boolean unused2) throws Exception {
        for (Class<?> c = loader.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("addDexPath") && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0] == String.class) {
                    m.setAccessible(true);
                    m.invoke(loader, jar);
                    return;
                }
                if (m.getName().equals("addURL") && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0] == URL.class) {
                    m.setAccessible(true);
                    m.invoke(loader, new File(jar).toURI().toURL());
                    return;
                }
            }
        }
        throw new IllegalArgumentException("can't add a jar to " + loader);
    }

    /** The same, when the app runs on the system's class loader. */
    public static void addJarToClassLoaderList(String jar, String optDir, String libDir, ClassLoader loader,
                                               boolean unused1, boolean unused2) throws Exception {
        addJarToClassLoader(jar, optDir, libDir, loader, unused1, unused2);
    }
}
