package com.galtenor.kxqp.applist;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an app list that a ROM's helper prepared (for ROMs that hide the installed apps) to
 * where the model names it.
 */
public class AppListCopier {

    public static String getRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/applist/";
    }

    /** Copies the files of {@code sourcePath} into {@code path}. */
    public static boolean copy(String searchPath, String sourcePath, String key, String value, Context context,
                               int mode, boolean overwrite, String path, String extra) {
        File[] files = new File(sourcePath).listFiles();
        if (files == null || path == null) {
            return false;
        }
        new File(path).mkdirs();
        for (File f : files) {
            File dst = new File(path, f.getName());
            if (dst.exists() && !overwrite) {
                continue;
            }
            try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
