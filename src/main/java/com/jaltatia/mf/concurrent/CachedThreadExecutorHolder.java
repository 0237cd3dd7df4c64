/*
 * Holds one process-wide cached thread pool, created when the class loads and shared by every
 * getExecutor caller.
 */
package com.jaltatia.mf.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * CachedThreadExecutor
 */
public class CachedThreadExecutorHolder {
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }
}
