/*
 * Tracks running workflow task ids in one app-wide set. isTaskRunning checks membership, and
 * stopTask removes an id, doing nothing when the id is absent.
 */
package com.example.infoxmed_android.manager.chat;

import java.util.HashSet;
import java.util.Set;

/**
 * App-wide running workflow tasks (reports, PPT), keyed by session id. A running task keeps its
 * chat screen's input locked. Nothing in the app starts a task yet, so the set stays empty. Used on
 * the main thread.
 */
public class GlobalTimerManager {

    private static final GlobalTimerManager instance = new GlobalTimerManager();

    /**
     * A HashSet holds each id once and has no locking, which is why every call stays on the main
     * thread.
     */
    private final Set<String> mTasks = new HashSet<>();

    public static GlobalTimerManager getInstance() {
        return instance;
    }

    public boolean isTaskRunning(String taskId) {
        return mTasks.contains(taskId);
    }

    public void stopTask(String taskId) {
        mTasks.remove(taskId);
    }
}
