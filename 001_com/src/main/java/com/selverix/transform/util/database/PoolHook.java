/*
 * A Thread whose run method logs a debug message and then calls ConnectionManager.terminate to
 * close the pooled connections.
 */
package com.selverix.transform.util.database;

import com.selverix.transform.log.LoggerFactory;

class PoolHook extends Thread {
    public PoolHook() {
    }

    /**
     * close all connections in the pool.
     */
    public void run() {
        LoggerFactory.getLogger().debug("Shutdown hook execute to close all connections in pool");
        ConnectionManager.terminate();
    }
}
