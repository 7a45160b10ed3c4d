package com.galtenor.kxqp.applist.listener;

/**
 * A screen whose app list can be loaded again.
 */
public interface RefreshListener {
    void refreshList();
}
