/*
 * Holds one process-wide single-thread executor, built at class load, so tasks submitted through
 * it run one at a time in submission order.
 */
package com.jaltatia.mf.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SingleThreadExecutor
 */
public class SingleThreadExecutorHolder {
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutor() {
        return executor;
    }
}
