package com.galtenor.kxqp.ui;

/**
 * A screen told when the grid enters or leaves delete mode.
 */
public interface LockAwareContext {
    void onDeleteStateChanged(boolean deleting);
}
