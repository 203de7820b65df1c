/*
 * Each request sends its values with the token parameters by GET and uses Answer, which handles
 * errors and empty results before the request's own step runs. loadReport parses the result as a
 * ReportEntity for showReport. requestSignature reads the result as a string and returns it with
 * the caller's type unchanged, so several signature loads can be told apart.
 */
package cn.quaderex.feitu.mvp.presenter;

import android.content.Context;

import java.util.Map;

import cn.quaderex.common2.greendao.entity.QrCodeEntity;
import cn.quaderex.feitu.mvp.view.SignatureView;
import cn.quaderex.feitu.presenter.contract.SignaturePresenterContract;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.model.response.ReportResponse;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Loads a series' report for display, then the image address of each doctor's signature. Requests
 * are tagged with the screen's context.
 */
public class SignaturePresenter implements SignaturePresenterContract {
    private final Context context;
    private final SignatureView view;

    public SignaturePresenter(Context context, SignatureView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadReport(QrCodeEntity qrCodeEntity, String seriesId, String seriesUuid, String hospitalCode, String reportType) {
        Map<String, String> params = TokenHelper.params();
        params.put("seriesId", seriesId);
        params.put("seriesUuid", seriesUuid);
        // A study opened from a scanned code belongs to the code's hospital.
        params.put("hospitalCode", qrCodeEntity != null ? qrCodeEntity.getHospitalCode() : hospitalCode);
        params.put("reportType", reportType);
        HttpRequestManager.get(context, "api/report/detail", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                view.showReport(JsonUtils.fromJson(entity.getResult(), ReportResponse.ReportEntity.class));
            }
        });
    }

    @Override
    public void requestSignature(String signature, final int type) {
        Map<String, String> params = TokenHelper.params();
        params.put("signature", signature);
        HttpRequestManager.get(context, "api/report/signature", params, new Answer() {
            @Override
            void onResult(ResponseEntity entity) {
                // The signature's image address is the result read as a plain string.
                view.loadSignature(entity.getResult().getAsString(), type);
            }
        });
    }

    /** Hands a successful answer to onResult and any error message to the view. */
    private abstract class Answer extends HttpCallback<Object> {
        abstract void onResult(ResponseEntity entity);

        @Override
        protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
            // Three outcomes: a non-success answer shows its message, a success whose result is
            // missing or JSON null does nothing, and any other success runs onResult.
            if (!TokenHelper.isSuccess(entity)) {
                view.error(entity.getMessage());
            } else if (entity.getResult() != null && !entity.getResult().isJsonNull()) {
                onResult(entity);
            }
            return true;
        }

        @Override
        protected boolean onFailure(String message) {
            view.error(message);
            return true;
        }
    }
}
