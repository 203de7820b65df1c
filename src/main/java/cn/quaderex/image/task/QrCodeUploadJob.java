/*
 * Uploads one QR-code image file to AppConfig.serverUrl + "api/share/qrcode" as a multipart form,
 * blocking the calling thread. It tells the Uploader each outcome it reaches and also returns it.
 * cancel may be called from another thread. It sets a flag that run checks before starting, and it
 * aborts the HTTP call once that call exists. With network mode off, the job only checks that the
 * file exists and then reports success.
 */
package cn.quaderex.image.task;

import java.io.File;
import java.io.IOException;

import app.base.config.AppConfig;
import cn.quaderex.common2.greendao.entity.QrCodeEntity;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.client.HttpInitializer;
import cn.quaderex.overlay.TokenHelper;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a share's QR-code image with the share's details to the server
 * (POST api/share/qrcode, multipart), on the calling thread. Without network mode the file is
 * only checked to exist. The upload succeeds when the server answers with its success code.
 */
public class QrCodeUploadJob {
    /**
     * Any of these left null is omitted from the form.
     */
    private final String studyId, userId, studyType, shareTitle, rawKey, accessToken, extra, fileName, filePath, fileSuffix, encCode;
    private final QrCodeEntity qrCode;
    private final Uploader uploader;
    private boolean network;
    /**
     * Volatile so that cancel on another thread sees the call that run stored.
     */
    private volatile Call call;
    private volatile boolean cancelled;

    public QrCodeUploadJob(String studyId, String userId, String studyType, String shareTitle, QrCodeEntity qrCode,
                           String rawKey, String accessToken, String extra, String fileName, String filePath,
                           String fileSuffix, String encCode, Uploader uploader, boolean network) {
        this.studyId = studyId;
        this.userId = userId;
        this.studyType = studyType;
        this.shareTitle = shareTitle;
        this.qrCode = qrCode;
        this.rawKey = rawKey;
        this.accessToken = accessToken;
        this.extra = extra;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSuffix = fileSuffix;
        this.encCode = encCode;
        this.uploader = uploader;
        this.network = network;
    }

    /**
     * Read only when run starts, so it must be set before run.
     */
    public void setNetwork(boolean network) {
        this.network = network;
    }

    public void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    /** Returns whether the upload succeeded, as the uploader was told. */
    public boolean run() {
        // Example: path /x, name qr and suffix .png give /x/qr.png. A null suffix adds nothing.
        File file = new File(filePath, fileName + (fileSuffix == null ? "" : fileSuffix));
        // A job cancelled before starting is reported with the same message as a missing file.
        if (cancelled || !file.isFile()) {
            uploader.onFailure(filePath, fileName, rawKey, "file missing");
            return false;
        }
        if (!network) {
            uploader.onSuccess(filePath, fileName, rawKey);
            return true;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
        // Name and value pairs. The loop below skips null values, including the hospital code when
        // there is no QR entity.
        String[][] fields = {{"studyId", studyId}, {"userId", userId}, {"studyType", studyType}, {"shareTitle", shareTitle},
                {"rawKey", rawKey}, {"token", accessToken}, {"extra", extra}, {"encCode", encCode},
                {"hospitalCode", qrCode == null ? null : qrCode.getHospitalCode()}};
        for (String[] field : fields) {
            if (field[1] != null) {
                body.addFormDataPart(field[0], field[1]);
            }
        }
        // Stored before execute so that cancel can abort it. An aborted call throws an
        // IOException, which is caught below.
        call = HttpInitializer.getClient().newCall(new Request.Builder()
                .url(AppConfig.serverUrl + "api/share/qrcode").post(body.build()).build());
        // The try closes the response whichever way the block ends.
        try (Response response = call.execute()) {
            // A non-2xx status skips parsing, and the null entity fails the check below.
            ResponseEntity entity = response.isSuccessful()
                    ? JsonUtils.fromJson(response.body().string(), ResponseEntity.class) : null;
            if (TokenHelper.isSuccess(entity)) {
                uploader.onSuccess(filePath, fileName, rawKey);
                return true;
            }
            // Example: a 500 status with no parsed entity gives the message "HTTP 500". Otherwise
            // the server's own message is passed on.
            uploader.onFailure(filePath, fileName, rawKey, entity == null ? "HTTP " + response.code() : entity.getMessage());
        } catch (IOException e) {
            uploader.onFailure(filePath, fileName, rawKey, e.getMessage());
        }
        return false;
    }
}
