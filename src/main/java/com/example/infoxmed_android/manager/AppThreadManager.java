/*
 * Process-wide singleton: executeDbTask queues a Callable on one daemon thread, so database tasks
 * run one at a time in the order they were submitted. The result, or the exception thrown, is
 * posted to the main looper.
 */
package com.example.infoxmed_android.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database work on one background thread and reports back on the main thread.
 */
public class AppThreadManager {

    private static final AppThreadManager instance = new AppThreadManager();

    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "app-db");
        // As a daemon thread it does not keep the process's JVM alive.
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AppThreadManager getInstance() {
        return instance;
    }

    public <T> void executeDbTask(Callable<T> task, DbCallback<T> callback) {
        dbExecutor.execute(() -> {
            try {
                // Any Exception the task throws reaches onError instead of ending the worker;
                // either callback runs on the main thread.
                T result = task.call();
                mainHandler.post(() -> callback.onComplete(result));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    public interface DbCallback<T> {
        void onComplete(T result);

        void onError(Exception e);
    }
}
