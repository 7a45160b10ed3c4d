package com.galtenor.kxqp.util;

/**
 * A pending update of the engine's components: the task that applies it and its version.
 */
public class UpdatePlan {
    String taskKey;
    int version;

    public String getTaskKey() {
        return taskKey;
    }

    public int getVersion() {
        return version;
    }
}
