/*
 * Sends a patient's privacy and fee-check requests for a DialogView. Each request is keyed by the
 * same three fields that params builds: study uuid, hospital code and study date. Each request
 * uses a Callback that runs its done step only on a success answer and otherwise passes the
 * message to view.error. done then calls the view method matching the request. The view is final
 * and never cleared, and requests are tagged with it.
 */
package cn.quaderex.feitu.mvp.presenter;

import java.util.Map;

import cn.quaderex.feitu.mvp.view.DialogView;
import cn.quaderex.feitu.presenter.contract.FeePresenterContract;
import cn.quaderex.model.entity.PatPrivacyInfo;
import cn.quaderex.model.entity.ResponseEntity;
import cn.quaderex.okhttp.HttpRequestManager;
import cn.quaderex.okhttp.JsonUtils;
import cn.quaderex.okhttp.callback.HttpCallback;
import cn.quaderex.overlay.TokenHelper;

/**
 * Reads a patient's private details (GET api/patient/privacy) and saves edits to them
 * (POST api/patient/privacy/update) and to the registration-fee check (POST api/fee/check/update).
 */
public class FeePresenter implements FeePresenterContract {
    private final DialogView view;

    public FeePresenter(DialogView view) {
        this.view = view;
    }

    /**
     * The argument order here is (uuid, hospital code, date), while loadPatPrivacyInfo and the
     * update methods take the date and hospital code in other orders. Callers must match the
     * names, not the positions.
     */
    private Map<String, String> params(String pntStudyUuid, String hospitalCode, String studyDate) {
        Map<String, String> params = TokenHelper.params();
        params.put("pntStudyUuid", pntStudyUuid);
        params.put("hospitalCode", hospitalCode);
        params.put("studyDate", studyDate);
        return params;
    }

    /**
     * Shared by all three requests, so each answer is checked in one place before its done step
     * runs.
     */
    private abstract class Callback extends HttpCallback<Object> {
        @Override
        protected boolean onSuccess(ResponseEntity entity, Boolean hasNext) {
            if (!TokenHelper.isSuccess(entity)) {
                return onFailure(entity.getMessage());
            }
            done(entity);
            return true;
        }

        abstract void done(ResponseEntity entity);

        @Override
        protected boolean onFailure(String message) {
            view.error(message);
            return true;
        }
    }

    @Override
    public void loadPatPrivacyInfo(String pntStudyUuid, String studyDate, String hospitalCode, final boolean patPrivacy) {
        // patPrivacy is not sent; it only comes back to onPatPrivacyLoaded with the result.
        HttpRequestManager.get(view, "api/patient/privacy", params(pntStudyUuid, hospitalCode, studyDate), new Callback() {
            @Override
            void done(ResponseEntity entity) {
                // The result is parsed as one PatPrivacyInfo object, not a list.
                view.onPatPrivacyLoaded(JsonUtils.fromJson(entity.getResult(), PatPrivacyInfo.class), patPrivacy);
            }
        });
    }

    @Override
    public void updatePatPrivacyInfo(String pntStudyUuid, String idCard, String phone, String hospitalCode, String studyDate) {
        // A null fee leaves the fee field out, so both edits use the same endpoint and differ only
        // in that field.
        updatePatPrivacyInfoWithFee(pntStudyUuid, idCard, phone, null, hospitalCode, studyDate);
    }

    @Override
    public void updatePatPrivacyInfoWithFee(String pntStudyUuid, String idCard, String phone, String fee, String hospitalCode, String studyDate) {
        Map<String, String> params = params(pntStudyUuid, hospitalCode, studyDate);
        // The id card and phone go under the server's field names idCardNo and mobile.
        params.put("idCardNo", idCard);
        params.put("mobile", phone);
        // The fee is added only when given, as through updatePatPrivacyInfoWithFee;
        // updatePatPrivacyInfo never sends it.
        if (fee != null) {
            params.put("fee", fee);
        }
        HttpRequestManager.post(view, "api/patient/privacy/update", params, new Callback() {
            @Override
            void done(ResponseEntity entity) {
                view.onPrivacyEditSuccess();
            }
        });
    }

    @Override
    public void updateFeeCheck(String pntStudyUuid, String hospitalCode, boolean useDefault, boolean skipFeeCheck, String studyDate) {
        Map<String, String> params = params(pntStudyUuid, hospitalCode, studyDate);
        // The flags are sent as the strings "true" or "false".
        params.put("useDefault", String.valueOf(useDefault));
        params.put("skipFeeCheck", String.valueOf(skipFeeCheck));
        HttpRequestManager.post(view, "api/fee/check/update", params, new Callback() {
            @Override
            void done(ResponseEntity entity) {
                // Success is reported without reading the answer's result.
                view.onFeeCheckEditSuccess();
            }
        });
    }
}
