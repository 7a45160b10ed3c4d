package com.galtenor.kxqp.platforms;

/**
 * Told when the grid's list of apps changes.
 */
public interface DataChangeListener {
}
