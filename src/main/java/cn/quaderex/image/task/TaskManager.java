package cn.quaderex.image.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * Runs upload tasks in the background, at most one per raw key: a task whose key is already
 * running finds that run's future and waits for it instead of uploading again.
 */
public class TaskManager {
    private static final Map<String, Future<TaskResult>> running = new ConcurrentHashMap<>();

    public static void submit(final Task task) {
        final String key = task.getRawKey();
        task.future = key == null ? null : running.get(key);
        Future<TaskResult> future = TaskExecutor.getDefault().submit(() -> {
            try {
                task.run();
                return new TaskResult(!task.isCancelled());
            } finally {
                if (key != null && task.future == null) {
                    running.remove(key);
                }
            }
        });
        if (key != null && task.future == null) {
            running.put(key, future);
        }
    }

    public abstract static class Task implements Runnable {
        private volatile boolean cancelled;
        private Future future;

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
