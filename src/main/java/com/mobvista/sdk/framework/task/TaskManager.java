/*
 * One shared instance wraps a cached thread pool: each run takes an idle thread or creates a new
 * one, with no cap on threads and no ordering between Workers.
 */
package com.mobvista.sdk.framework.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each Worker on a pool thread, so network and file work stays off the main thread.
 */
public class TaskManager {
    private static final TaskManager sSelf = new TaskManager();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static TaskManager getInstance() {
        return sSelf;
    }

    /**
     * Returns at once; the Worker runs later on a pool thread.
     */
    public void run(final Worker worker) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                worker.work();
            }
        });
    }
}
