package cn.quaderex.image.task;

/**
 * Told how an upload ended.
 */
public interface Uploader {

    void onSuccess(String filePath, String fileName, String rawKey);

    void onFailure(String filePath, String fileName, String rawKey, String message);
}
