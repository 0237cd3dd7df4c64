/*
 * Creates a cached thread pool on the first getExecutor call and keeps it in a static field that
 * later calls return.
 */
package com.jaltatia.mf.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 懒加载的CachedExecutor。
 */
public class LazyCachedExecutorHolder {
    private static ExecutorService executor;

    public static ExecutorService getExecutor() {
        if (executor != null) {
            return executor;
        } else {
            executor = Executors.newCachedThreadPool();
            return executor;
        }
    }
}
