package com.galtenor.kxqp.util;

/**
 * The answer of the deny dialog: whether the user obtained the free flag.
 */
public class FreeFlagChecker {

    public interface FreeFlagCallback {
        void onSuccess(boolean freeFlag);
    }
}
