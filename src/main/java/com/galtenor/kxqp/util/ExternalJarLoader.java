package com.galtenor.kxqp.util;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a component jar into its own class loader, once per component id.
 */
public class ExternalJarLoader {

    private static final Map<String, ClassLoader> LOADERS = new HashMap<>();

    public static synchronized ClassLoader load(Context context, String id, File jar, String assetName) {
        if (!LOADERS.containsKey(id) && jar.exists()) {
            File opt = new File(context.getDir("dex", Context.MODE_PRIVATE), id);
            opt.mkdirs();
            LOADERS.put(id, new DexClassLoader(jar.getPath(), opt.getPath(), null, context.getClassLoader()));
        }
        return LOADERS.get(id);
    }
}
