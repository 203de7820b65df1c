package cn.quaderex.image.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs upload tasks in the background, at most one per raw key: a task whose key is already
 * running finds that run's future and waits for it instead of uploading again. A task cancelled
 * before its turn is not run; the future tells whether the task's upload succeeded.
 */
public class TaskManager {
    private static final Map<String, Future<TaskResult>> running = new ConcurrentHashMap<>();

    public static Future<TaskResult> submit(final Task task) {
        final String key = task.getRawKey();
        task.future = key == null ? null : running.get(key);
        final boolean first = key != null && task.future == null;
        FutureTask<TaskResult> future = new FutureTask<>(() -> {
            try {
                if (task.isCancelled()) {
                    return new TaskResult(false);
                }
                task.run();
                return new TaskResult(!task.isCancelled() && task.success);
            } finally {
                if (first) {
                    running.remove(key);
                }
            }
        });
        // Registered before it runs, so a quick run cannot end before its key is known.
        if (first) {
            running.put(key, future);
        }
        TaskExecutor.getDefault().execute(future);
        return future;
    }

    public abstract static class Task implements Runnable {
        private volatile boolean cancelled;
        private Future future;
        /** Set by run(): whether the upload (or the run it waited for) succeeded. */
        protected volatile boolean success;

        public abstract String getRawKey();

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** The run of another task with the same raw key, or null when this task is the first. */
        public Future getFuture() {
            return future;
        }
    }
}
