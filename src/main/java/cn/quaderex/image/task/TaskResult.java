/*
 * Immutable outcome of a TaskManager task. TaskManager builds it as false when the task was
 * cancelled or its upload failed.
 */
package cn.quaderex.image.task;

/**
 * How a task ended.
 */
public class TaskResult {
    private final boolean success;

    public TaskResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "TaskResult{success=" + success + "}";
    }
}
