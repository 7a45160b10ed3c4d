package com.galtenor.kxqp.util;

/**
 * Names of the engine's files under the data dir.
 */
public class FilePathHelper {

    private static final FilePathHelper INSTANCE = new FilePathHelper();

    public static FilePathHelper getInstance() {
        return INSTANCE;
    }

    /** The flag file a start leaves behind; a retried start deletes it first. */
    public String getFlagFileName() {
        return "start.flag";
    }
}
