package com.galtenor.kxqp.cleanmaster.data;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The WeChat clean: the files of WeChat's cache folders on the phone's storage, and where the
 * clean was opened from (2: the user centre).
 */
public class CleanManager {

    private static final CleanManager INSTANCE = new CleanManager();
    private int source;

    public static CleanManager getInstance() {
        return INSTANCE;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    /** WeChat's cache folders: its image, video and voice caches. */
    public List<File> getCacheDirs() {
        File root = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg");
        List<File> dirs = new ArrayList<>();
        dirs.add(new File(root, "image2"));
        dirs.add(new File(root, "video"));
        dirs.add(new File(root, "voice2"));
        return dirs;
    }

    /** The bytes that a clean frees. */
    public long getCacheSize() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += size(dir);
        }
        return size;
    }

    public void clean() {
        for (File dir : getCacheDirs()) {
            delete(dir);
        }
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
