package com.galtenor.kxqp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies one file; says whether it worked. */
public class FileCopier {

    public static boolean copyFile(String src, String dst) {
        File target = new File(dst);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            ZipUtil.copy(in, out);
            return true;
        } catch (Exception e) {
            LogUtil.debug("FileCopier", "copy failed " + e);
            return false;
        }
    }
}
