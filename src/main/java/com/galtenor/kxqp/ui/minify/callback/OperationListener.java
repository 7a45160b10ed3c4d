package com.galtenor.kxqp.ui.minify.callback;

/**
 * The phases of an action on a tile: one is the install, two the delete, three the launch; a
 * result of 2 means done.
 */
public interface OperationListener {
    void onPhaseOne(int result);

    void onPhaseTwo(int result);

    void onPhaseThree(int result);
}
