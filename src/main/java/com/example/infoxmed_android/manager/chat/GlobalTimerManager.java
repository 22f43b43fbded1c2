package com.example.infoxmed_android.manager.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide timers of running workflow tasks (reports, PPT), keyed by session id. A running task
 * keeps its chat screen's input locked. Used on the main thread.
 */
public class GlobalTimerManager {

    private static final GlobalTimerManager instance = new GlobalTimerManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> mTasks = new HashMap<>();

    public static GlobalTimerManager getInstance() {
        return instance;
    }

    /**
     * Runs {@code tick} every {@code intervalMillis} until {@link #stopTask} for this id; a task
     * already running under the id is replaced.
     */
    public void startTask(String taskId, long intervalMillis, Runnable tick) {
        stopTask(taskId);
        Runnable loop = new Runnable() {
            @Override
            public void run() {
                tick.run();
                if (mTasks.get(taskId) == this) {
                    mHandler.postDelayed(this, intervalMillis);
                }
            }
        };
        mTasks.put(taskId, loop);
        mHandler.postDelayed(loop, intervalMillis);
    }

    public boolean isTaskRunning(String taskId) {
        return mTasks.containsKey(taskId);
    }

    public void stopTask(String taskId) {
        Runnable loop = mTasks.remove(taskId);
        if (loop != null) {
            mHandler.removeCallbacks(loop);
        }
    }
}
