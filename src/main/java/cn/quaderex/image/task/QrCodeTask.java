/*
 * Uploads a QR image file as a task run through TaskManager. The constructor stores the values and
 * wraps the given uploader in a QrCodeUploaderImpl bound to the default executor. run either
 * reuses the result of an existing future for this task, or builds a QrCodeUploadJob and runs it
 * on the calling thread. Either way the outcome goes into success, and cancel forwards to the job
 * once one exists.
 */
package cn.quaderex.image.task;

import android.text.TextUtils;

import cn.quaderex.common2.greendao.entity.QrCodeEntity;
import cn.quaderex.common2.util.Logger;

import java.util.concurrent.Future;

/**
 * If a future already exists for this task, this waits for its result and reports that run's
 * success instead of uploading again. Otherwise it runs a QrCodeUploadJob on the calling thread.
 */
public class QrCodeTask extends TaskManager.Task {
    private static final String TAG = QrCodeTask.class.getSimpleName();
    Uploader uploader;
    private QrCodeEntity qrCode;
    private String studyId;
    private String userId;
    private String rawKey;
    private String accessToken;
    private String extra;
    private String fileName;
    private String filePath;
    private String fileSuffix;
    private String studyType;
    private String shareTitle;
    private String encCode;
    /**
     * Set only on the path without a future, so cancel reaches a job only after run has created
     * it.
     */
    private QrCodeUploadJob job = null;

    public QrCodeTask(String studyId, String userId, String studyType, String shareTitle, QrCodeEntity qrCode, String rawKey, String accessToken,
                      String extra, String fileName, String filePath, String fileSuffix, String encCode, Uploader uploader) {
        this.qrCode = qrCode;
        this.studyId = studyId;
        this.userId = userId;
        this.rawKey = rawKey;
        this.accessToken = accessToken;
        this.extra = extra;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSuffix = fileSuffix;
        this.studyType = studyType;
        this.shareTitle = shareTitle;
        this.encCode = encCode;
        // Both run paths report through this wrapper rather than the uploader passed in.
        this.uploader = new QrCodeUploaderImpl(TaskExecutor.getDefault(), uploader);
    }

    @Override
    public void cancel() {
        super.cancel();
        if (job != null) {
            job.cancel();
        }
    }

    @Override
    public String getRawKey() {
        return rawKey;
    }

    @Override
    public void run() {
        String rawKey = getRawKey();
        // An empty key ends the run without touching success.
        if (TextUtils.isEmpty(rawKey)) {
            Logger.d(TAG, "failed : raw key null ");
            return;
        }
        Future future = getFuture();
        if (future != null) { //已有任务时等待其结果
            try {
                TaskResult result = (TaskResult) future.get();
                Logger.d(TAG, "future.get() :" + result);
                // success copies the earlier run's outcome. On success, only the uploader's
                // callback runs, with this task's path, name and key.
                success = result.isSuccess();
                if (result.isSuccess()) {
                    uploader.onSuccess(filePath, fileName, this.rawKey);
                } else {
                    Logger.d(TAG, "failed : future failed  " + rawKey);
                }
            } catch (Exception e) {
                // A failed or interrupted wait is logged and leaves success unchanged.
                Logger.d(TAG, "failed : future failed  " + e.toString());
                e.printStackTrace();
            }
        } else {
            job = new QrCodeUploadJob(studyId, userId, studyType, shareTitle, qrCode, this.rawKey, this.accessToken, extra, fileName, filePath, fileSuffix, encCode, uploader, false);
            // Network mode is on exactly when a user id is present.
            boolean isNetwork = this.userId != null;
            job.setNetwork(isNetwork);
            success = job.run();
        }
    }
}
