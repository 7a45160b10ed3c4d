package com.galtenor.kxqp.baseinterface;

/**
 * Turns a stored component file into its loadable form, from {@code srcPath} to {@code dstPath}.
 */
public interface Confuseable {
    void decode(String srcPath, String dstPath);
}
