/*
 * Base for one-shot loads. doInBackground runs on a new thread for each execute, and the outcome
 * is posted back through a Handler on the main looper. The callback receives the task before
 * onPreExecute, so a holder such as StateManager.addTask can cancel an older task with the same id
 * first. onPreExecute runs on whichever thread calls execute.
 */
package com.lorvidor.calendar.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A task keyed by a unique id: execute hands it to the callback, runs onPreExecute, then
 * doInBackground on its own thread, then onSuccess or onError and onComplete on the main thread.
 * A cancelled task reports nothing.
 */
public abstract class AsyncLoadTask<Params, Progress, Result> {
    private final String uniqueId;
    private final TaskCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read on the main thread when the outcome is delivered; volatile so a write from another
     * thread is seen there.
     */
    private volatile boolean cancelled = false;
    /**
     * Set on the main thread at delivery even when the task was cancelled, so a holder counts a
     * cancelled task as finished once its thread has ended.
     */
    private volatile boolean finished = false;

    public AsyncLoadTask(String uniqueId, TaskCallback callback) {
        this.uniqueId = uniqueId;
        this.callback = callback;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Does not stop doInBackground; it only suppresses onSuccess, onError and onComplete at
     * delivery. Cancelling after delivery changes nothing.
     */
    public void cancel() {
        cancelled = true;
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        callback.onTaskCallback(this);
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only WeatherException is caught. Any other exception ends the thread without
                // posting, so finished stays false and no callback runs.
                Result result = null;
                WeatherException error = null;
                try {
                    result = doInBackground(params);
                } catch (WeatherException e) {
                    error = e;
                }
                // Copied to finals for the inner Runnable; a null return from doInBackground
                // reaches onSuccess as null.
                final Result data = result;
                final WeatherException ex = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finished = true;
                        if (cancelled) {
                            return;
                        }
                        if (ex == null) {
                            onSuccess(data);
                        } else {
                            onError(ex);
                        }
                        onComplete();
                    }
                });
            }
        }).start();
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params) throws WeatherException;

    protected void onSuccess(Result result) {
    }

    protected void onError(WeatherException ex) {
    }

    protected void onComplete() {
    }
}
