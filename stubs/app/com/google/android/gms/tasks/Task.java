// Stand-in for Google Play services' Task: work run off the main thread, listeners posted to the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Task<R> {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tasks-worker");
        t.setDaemon(true);
        return t;
    });

    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private R result;
    private Exception exception;

    /** Runs work on the worker thread; its value or exception completes the task. */
    public Task(Callable<R> work) {
        WORKER.execute(() -> {
            try {
                finish(work.call(), null);
            } catch (Exception e) {
                finish(null, e);
            }
        });
    }

    private synchronized void finish(R value, Exception e) {
        result = value;
        exception = e;
        complete = true;
        for (Runnable r : listeners)
            post(r);
        listeners.clear();
    }

    private synchronized Task<R> listen(Runnable r) {
        if (complete)
            post(r);
        else
            listeners.add(r);
        return this;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Before the task completes this stub returns null, where Play services' Task throws
     * IllegalStateException; a failure comes wrapped in a plain RuntimeException.
     */
    public synchronized R getResult() {
        if (exception != null)
            throw new RuntimeException(exception);
        return result;
    }

    public Task<R> addOnCompleteListener(OnCompleteListener<R> l) {
        return listen(() -> l.onComplete(this));
    }

    public Task<R> addOnSuccessListener(OnSuccessListener<? super R> l) {
        return listen(() -> {
            if (exception == null)
                l.onSuccess(result);
        });
    }

    public Task<R> addOnFailureListener(OnFailureListener l) {
        return listen(() -> {
            if (exception != null)
                l.onFailure(exception);
        });
    }
}
