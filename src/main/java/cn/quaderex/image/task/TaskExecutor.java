package cn.quaderex.image.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads that upload tasks run on.
 */
public class TaskExecutor {
    private static final ExecutorService DEFAULT = Executors.newFixedThreadPool(2);

    public static ExecutorService getDefault() {
        return DEFAULT;
    }
}
