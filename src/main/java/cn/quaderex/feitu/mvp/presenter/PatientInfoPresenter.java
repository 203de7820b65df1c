/*
 * Builds each request for the patient screen from the token parameters plus a hospital code, sends
 * it through send, and turns the JSON result into the bean that the matching StudyView callback
 * expects. Every load uses send, so every load shares one callback shape: a non-success answer or
 * a network failure ends in view.error, and a success hands entity.getResult() to a per-request
 * step. The restore request has its own callback that reports a flag instead. The view is both the
 * receiver of every answer and the tag of every request, and no other state is kept between calls.
 */
package cn.quaderex.feitu.mvp.presenter;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import cn.quaderex.common2.greendao.entity.QrCodeEntity;
import cn.quaderex.common2.model.SeriesEntity;
import cn.quaderex.feitu.mvp.view.StudyView;
import cn.quaderex.feitu.presenter.contract.IPatientInfoPresenter;
import cn.quaderex.model.entity.AIDataBean;
import cn.quaderex.model.entity.ApplicationFormBean;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.entity.StudyHistoryBean;
import cn.quaderex.model.response.ImageListResponse;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Loads one study for the patient screen: its detail, series thumbnails, application form,
 * history and file host, and restores an archived study before its images open.
 */
public class PatientInfoPresenter implements IPatientInfoPresenter {
    /**
     * Receives every answer and is also passed as the tag of each request.
     */
    private final StudyView view;

    public PatientInfoPresenter(StudyView view) {
        this.view = view;
    }

    /**
     * The per-request step, run only with the result of a success answer.
     */
    private interface Result {
        void onResult(JsonElement result);
    }

    /**
     * Starts from TokenHelper.params() and always puts hospitalCode, possibly as null; a scanned
     * code whose own hospital code is null falls back to the hospitalCode argument.
     */
    private Map<String, String> params(QrCodeEntity qrCodeEntity, String hospitalCode) {
        Map<String, String> params = TokenHelper.params();
        // A study opened from a scanned code is read with the code's hospital.
        params.put("hospitalCode", qrCodeEntity != null && qrCodeEntity.getHospitalCode() != null
                ? qrCodeEntity.getHospitalCode() : hospitalCode);
        return params;
    }

    /**
     * post chooses POST or GET; path, params and the view tag go to HttpRequestManager unchanged.
     */
    private void send(boolean post, String path, Map<String, String> params, final Result result) {
        HttpCallback<Object> callback = new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // A non-success answer is routed through onFailure, so server errors and network
                // errors reach the view the same way and result is never run for them.
                if (!TokenHelper.isSuccess(entity)) {
                    return onFailure(entity.getMessage());
                }
                result.onResult(entity.getResult());
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                view.error(message);
                return true;
            }
        };
        if (post) {
            HttpRequestManager.post(view, path, params, callback);
        } else {
            HttpRequestManager.get(view, path, params, callback);
        }
    }

    @Override
    public void loadSeriesInfo(String hospitalCode, String studyUuid, String studyId) {
        Map<String, String> params = params(null, hospitalCode);
        params.put("studyUuid", studyUuid);
        params.put("studyId", studyId);
        send(false, "api/study/detail", params, result -> view.showSeriesInfo(JsonUtils.fromJson(result, SeriesEntity.class)));
    }

    @Override
    public void loadSeriesIcon(QrCodeEntity qrCodeEntity, String iconKey, String hospitalCode, String studyUuid,
                               String seriesUuid, final String seriesId, String downloadDomain, String urlReplaceStr) {
        Map<String, String> params = params(qrCodeEntity, hospitalCode);
        params.put("iconKey", iconKey);
        params.put("studyUuid", studyUuid);
        params.put("seriesUuid", seriesUuid);
        params.put("seriesId", seriesId);
        send(false, "api/study/icon", params, result -> {
            // The result is read as a plain string. The replacement needs both strings non-empty
            // and replaces every occurrence, e.g. "A/x.jpg" with urlReplaceStr "A" and
            // downloadDomain "B" becomes "B/x.jpg".
            String url = result.getAsString();
            // The server may hand out an internal host, which the study's download domain replaces.
            if (urlReplaceStr != null && !urlReplaceStr.isEmpty() && downloadDomain != null && !downloadDomain.isEmpty()) {
                url = url.replace(urlReplaceStr, downloadDomain);
            }
            // The address is cached under the same seriesId that was sent to the server.
            view.cacheImageUrl(seriesId, url);
        });
    }

    @Override
    public void loadImageList(QrCodeEntity qrCodeEntity, final SeriesEntity.ImageSeriesBean imageSeries, String hospitalCode, String studyUuid) {
        Map<String, String> params = params(qrCodeEntity, hospitalCode);
        params.put("studyUuid", studyUuid);
        params.put("seriesUuid", imageSeries.getSeriesUuid());
        params.put("seriesId", imageSeries.getSeriesId());
        send(false, "api/study/images", params, result -> {
            // The result is a JSON array of image entries, so it is parsed with a TypeToken for
            // the list type.
            List<ImageListResponse.ImageListEntity> images = JsonUtils.fromJson(result,
                    new TypeToken<List<ImageListResponse.ImageListEntity>>() { }.getType());
            // A series without images has no thumbnail to show.
            if (images != null && !images.isEmpty()) {
                view.onImageListLoaded(imageSeries, images);
            }
        });
    }

    @Override
    public void loadApplicationForm(String studyId, String studyUuid, String hospitalCode) {
        Map<String, String> params = params(null, hospitalCode);
        params.put("studyId", studyId);
        params.put("studyUuid", studyUuid);
        send(false, "api/study/form", params,
                result -> view.onApplicationFormLoaded(JsonUtils.fromJson(result, ApplicationFormBean.class)));
    }

    @Override
    public void loadStudyHistory(String hospitalCode, SeriesEntity seriesEntity) {
        Map<String, String> params = params(null, hospitalCode);
        params.put("studyUuid", seriesEntity.getStudyUuid());
        params.put("patNo", seriesEntity.getPatNo());
        send(false, "api/study/history", params, result -> view.onStudyHistoryLoaded(
                JsonUtils.fromJson(result, new TypeToken<List<StudyHistoryBean>>() { }.getType())));
    }

    @Override
    public void loadStudyConfig(SeriesEntity seriesEntity, QrCodeEntity qrCodeEntity) {
        Map<String, String> params = params(qrCodeEntity, seriesEntity.getHospitalCode());
        params.put("studyUuid", seriesEntity.getStudyUuid());
        send(false, "api/study/config", params, result -> {
            // Any other answer, such as a result without grpcAddress, leaves the view unchanged
            // and shows no error.
            if (result != null && result.isJsonObject() && result.getAsJsonObject().has("grpcAddress")) {
                view.setGrpcAddress(result.getAsJsonObject().get("grpcAddress").getAsString());
            }
        });
    }

    @Override
    public void restoreStudy(List<Restore> restores, final AIDataBean aiData, final SeriesEntity.ImageSeriesBean imageSeriesBean) {
        // params(null, null) puts hospitalCode with a null value; removing it keeps that key out
        // of the restore request.
        Map<String, String> params = params(null, null);
        params.remove("hospitalCode");
        // The whole restore list travels as one JSON string parameter.
        params.put("restores", JsonUtils.toJson(restores));
        HttpRequestManager.post(view, "api/study/restore", params, new HttpCallback<Object>() {
            @Override
            protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
                // Both outcomes call onAiCheckResult, true only for a success answer, and hand
                // back the AI data and series the caller passed in so the view can go on with
                // them.
                view.onAiCheckResult(TokenHelper.isSuccess(entity), aiData, imageSeriesBean);
                return true;
            }

            @Override
            protected boolean onFailure(String message) {
                view.onAiCheckResult(false, aiData, imageSeriesBean);
                return true;
            }
        });
    }
}
