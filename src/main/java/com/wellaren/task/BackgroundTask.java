/*
 * Spreads a task over threads. execute sets RUNNING and calls onPreExecute at once, queues
 * doInBackground on a shared single-thread executor, then posts onPostExecute to the main looper
 * and sets FINISHED there.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: onPreExecute() runs on the caller's thread, doInBackground() on one
 * background thread that all tasks share in the order they were started, and onPostExecute() on
 * the main thread with its result.
 */
public abstract class BackgroundTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * One thread for all tasks means they run strictly in start order, so a task that blocks holds
     * up every later one. Making it a daemon thread lets the JVM exit with work still queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });

    /** FINISHED once onPostExecute() has run. */
    public volatile Status status = Status.PENDING;

    /**
     * Each call queues another run and sets the status back to RUNNING; an instance can be
     * executed more than once.
     */
    public final void execute(Void... params) {
        status = Status.RUNNING;
        onPreExecute();
        EXECUTOR.execute(() -> {
            Object result = doInBackground();
            new Handler(Looper.getMainLooper()).post(() -> {
                onPostExecute(result);
                status = Status.FINISHED;
            });
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
