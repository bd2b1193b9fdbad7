/*
 * AsyncLoadTask.execute calls this with the task itself, before onPreExecute and before the
 * background thread starts.
 */
package com.lorvidor.calendar.util;

/** Receives each task as it is executed. */
public interface TaskCallback {
    void onTaskCallback(AsyncLoadTask task);
}
