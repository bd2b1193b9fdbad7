/*
 * Holds the latest task for each id. Adding a task replaces the previous one, cancels it if it is
 * still running, and drops its id from the restored list. saveState writes the ids still pending
 * under "unfinished_tasks": restored ids not yet run again, plus running tasks. restoreState reads
 * them back; nothing here runs them again.
 */
package com.lorvidor.calendar.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Keeps a fragment's tasks by unique id; a new task cancels an unfinished one of the same id. */
public class StateManager {
    /**
     * Finished tasks stay in the map until a task with the same id replaces them.
     */
    private final Map<String, AsyncLoadTask> tasks = new HashMap<>();
    private ArrayList<String> unfinishedIds = new ArrayList<>();

    public void addTask(AsyncLoadTask task) {
        // A restored id that is run again no longer counts as pending from the old state.
        unfinishedIds.remove(task.getUniqueId());
        AsyncLoadTask older = tasks.put(task.getUniqueId(), task);
        // A finished task is replaced without cancel, because its callbacks have already run.
        if (older != null && !older.isFinished()) {
            older.cancel();
        }
    }

    /** Saves the ids of the unfinished tasks, with those restored and not yet run again. */
    public void saveState(Bundle outState) {
        ArrayList<String> ids = new ArrayList<>(unfinishedIds);
        for (AsyncLoadTask task : tasks.values()) {
            // The contains check keeps an id from being listed twice when restoreState ran after a
            // task with that id was added.
            if (!task.isFinished() && !ids.contains(task.getUniqueId())) {
                ids.add(task.getUniqueId());
            }
        }
        outState.putStringArrayList("unfinished_tasks", ids);
    }

    public void restoreState(Bundle savedState) {
        ArrayList<String> ids = savedState.getStringArrayList("unfinished_tasks");
        if (ids != null) {
            // Replaces rather than merges, so ids pending before the restore are dropped; a bundle
            // without the key leaves the list as it was.
            unfinishedIds = ids;
        }
    }
}
