/*
 * Wraps an Uploader so that its callbacks run as tasks on an Executor instead of on the thread
 * that finished the upload, such as the one running QrCodeUploadJob.run. With a null target, both
 * callbacks do nothing.
 */
package cn.quaderex.image.task;

import java.util.concurrent.Executor;

/**
 * Hands an upload's outcome to the given uploader on the given executor, off the uploading thread.
 */
public class QrCodeUploaderImpl implements Uploader {
    private final Executor executor;
    private final Uploader target;

    public QrCodeUploaderImpl(Executor executor, Uploader target) {
        this.executor = executor;
        this.target = target;
    }

    @Override
    public void onSuccess(String filePath, String fileName, String rawKey) {
        if (target != null) {
            executor.execute(() -> target.onSuccess(filePath, fileName, rawKey));
        }
    }

    @Override
    public void onFailure(String filePath, String fileName, String rawKey, String message) {
        if (target != null) {
            executor.execute(() -> target.onFailure(filePath, fileName, rawKey, message));
        }
    }
}
