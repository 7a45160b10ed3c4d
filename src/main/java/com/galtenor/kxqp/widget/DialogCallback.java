package com.galtenor.kxqp.widget;

/**
 * Told when a piece of work that a dialog or a spinning icon waits for is done.
 */
public interface DialogCallback {
    void onComplete();
}
