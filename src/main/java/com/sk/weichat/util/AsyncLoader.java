/*
 * doAsync runs a LoadTask on a shared thread pool and hands it a LoadCallback. Through the
 * callback, the task posts work to the main thread. The owner is held only weakly, so a posted UI
 * step is skipped once the owner is gone. Any exception, in the load or in a UI step, goes through
 * fail to the error callback, or to the log when there is none.
 */
package com.sk.weichat.util;

import android.os.Handler;
import android.os.Looper;

import com.sk.weichat.AppLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a load off the main thread and hands results back to the main thread, for as long as
 * the owner (usually an Activity) is still reachable.
 */
public class AsyncLoader {
    /**
     * One cached pool for all loads: it starts threads as needed and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface LoadTask<T> {
        void run(LoadCallback<T> callback) throws Exception;
    }

    public interface ErrorCallback {
        void onError(Throwable throwable) throws Exception;
    }

    public interface UiTask<T> {
        void run(T owner) throws Exception;
    }

    /**
     * Holds the owner weakly. Each UI step checks the owner again when it runs, not when it is
     * posted.
     */
    public static class LoadCallback<T> {
        private final WeakReference<T> ref;
        private final ErrorCallback onError;

        LoadCallback(T owner, ErrorCallback onError) {
            this.ref = new WeakReference<>(owner);
            this.onError = onError;
        }

        public void uiThread(UiTask<T> task) {
            uiThread(task, 0);
        }

        /**
         * If the owner has been collected by the time the delay ends, the task is dropped without
         * any call.
         */
        public void uiThread(UiTask<T> task, long delayMillis) {
            handler.postDelayed(() -> {
                T owner = ref.get();
                if (owner != null) {
                    try {
                        task.run(owner);
                    } catch (Throwable t) {
                        fail(onError, t);
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * The load runs on a pool thread. A throw from it reaches fail on that thread, not on the main
     * thread.
     */
    public static <T> void doAsync(T owner, ErrorCallback onError, LoadTask<T> task) {
        LoadCallback<T> callback = new LoadCallback<>(owner, onError);
        executor.execute(() -> {
            try {
                task.run(callback);
            } catch (Throwable t) {
                fail(onError, t);
            }
        });
    }

    public static <T> void runOnUiThread(T owner, UiTask<T> task) {
        // There is no error callback here, so a failing task is only logged.
        new LoadCallback<T>(owner, null).uiThread(task);
    }

    private static void fail(ErrorCallback onError, Throwable t) {
        // Without an error callback, the failure is logged and nothing else happens.
        if (onError == null) {
            AppLog.error("AsyncLoader task failed", t);
            return;
        }
        try {
            onError.onError(t);
        } catch (Exception e) {
            AppLog.error("AsyncLoader error callback failed", e);
        }
    }
}
